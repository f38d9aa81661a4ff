package com.domain.usecases

import app.sync.trakt.CollectionChecker
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.UserAction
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
     * Changes the stored row (its _id, or -1 when the update changed no rows); without one the
     * entity itself is changed and inserted.
     */
    override fun execute(entity: EntityBase): Long {
        val database = localSource.database
        return when (entity) {
            is MovieEntity -> database.movieDao().findByIds(entity.ids)
                ?.let { stored -> stored.userAction.change(); if (database.movieDao().update(stored) > 0) stored._id else -1L }
                ?: entity.also { it.userAction.change() }.let { database.movieDao().insert(it) }
            is ShowEntity -> database.showDao().findByIds(entity.ids)
                ?.let { stored -> stored.userAction.change(); if (database.showDao().update(stored) > 0) stored._id else -1L }
                ?: entity.also { it.userAction.change() }.let { database.showDao().insert(it) }
            is EpisodeEntity -> database.episodeDao().findByIds(entity.ids)
                ?.let { stored -> stored.userAction.change(); if (database.episodeDao().update(stored) > 0) stored._id else -1L }
                ?: entity.also { it.userAction.change() }.let { database.episodeDao().insert(it) }
        }
    }

    override fun canExecute(entity: EntityBase): Boolean = checker.canExecute(entity)

    private fun UserAction.change() {
        collected_at = DateUtils.now()
    }
}
