/*
 * Runs the collection-add job. execute marks the entity as collected now through the shared store
 * routine, while canExecute leaves the decision to the collection checker.
 */
package com.domain.usecases

import app.sync.trakt.CollectionChecker
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.JobEntity
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.LocalDataSource
import dates.DateUtils
import javax.inject.Inject

/**
 * Adds a movie, show or episode to the user's collection: collected_at is set to now.
 */
class AddToCollectionJob @Inject constructor(
    private val localSource: LocalDataSource,
    private val checker: CollectionChecker,
    mvDatabase: MVDatabase
) : JobUseCase(JobEntity.JobAction.COLLECTION_ADD, mvDatabase) {

    /**
     * Returns the Long that store gives back for the saved entity.
     */
    override fun execute(entity: EntityBase): Long = store(localSource.database, entity) { collected_at = DateUtils.now() }

    override fun canExecute(entity: EntityBase): Boolean = checker.canExecute(entity)
}
