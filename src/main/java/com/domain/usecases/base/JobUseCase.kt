/*
 * Subclasses supply the change and the Trakt check, and invoke runs them in order. The local write
 * always comes first; the job row is inserted afterwards, and only when canExecute says so, so a
 * local write that throws queues nothing. store finds the row by its ids for each entity type,
 * applies the change to its embedded UserAction and falls back to inserting.
 */
package com.domain.usecases.base

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.UserAction

/**
 * A change to the user's lists: [execute] makes it in the local database and gives the row id,
 * [canExecute] tells whether it goes on to Trakt; if so it is queued for UploadTraktJob.
 */
abstract class JobUseCase(val job: JobEntity.JobAction, val db: MVDatabase) {
    /**
     * Implementations here return store's result, which is passed straight through invoke.
     */
    abstract fun execute(entity: EntityBase): Long
    abstract fun canExecute(entity: EntityBase): Boolean

    /**
     * Calling execute directly skips the Trakt queue; invoke is the path that does both steps.
     */
    operator fun invoke(entity: EntityBase): Long {
        val id = execute(entity)
        // The job entry holds the entity as it was passed in. The id returned is execute's even
        // when it is -1.
        if (canExecute(entity)) db.jobDao().insert(JobEntity(job, entity))
        return id
    }

    /**
     * Makes [change] on the stored row of [entity] and gives its _id, or -1 when the update changed no rows;
     * without a stored row the entity itself is changed and inserted.
     */
    protected fun store(database: MVDatabase, entity: EntityBase, change: UserAction.() -> Unit): Long = when (entity) {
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
