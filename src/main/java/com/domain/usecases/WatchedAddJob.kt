/*
 * A JobUseCase whose change goes through JobUseCase.store, while WatchedChecker decides whether
 * the change is queued for Trakt. Every call adds a play, so running it twice counts two plays and
 * moves watched_at forward again.
 */
package com.domain.usecases

import app.sync.trakt.WatchedChecker
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.JobEntity
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.LocalDataSource
import dates.DateUtils
import javax.inject.Inject

/**
 * Marks a movie, show or episode watched: watched_at is set to now and one more play is counted.
 */
class WatchedAddJob @Inject constructor(
    private val localSource: LocalDataSource,
    private val checker: WatchedChecker,
    mvDatabase: MVDatabase
) : JobUseCase(JobEntity.JobAction.WATCHED_ADD, mvDatabase) {

    override fun execute(entity: EntityBase): Long = store(localSource.database, entity) { watched_at = DateUtils.now(); plays += 1 }

    override fun canExecute(entity: EntityBase): Boolean = checker.canExecute(entity)
}
