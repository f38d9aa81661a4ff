/*
 * Clears the watched timestamp of a movie, show or episode in the local database, as the job for
 * the WATCHED_REMOVE action. execute finds the stored row by the entity's ids and updates it. When
 * no row matches, it inserts the given entity with the field cleared. canExecute defers to the
 * injected watched checker. Shows also lose focus_at on both paths, while movies and episodes keep
 * theirs.
 */
package com.domain.usecases

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.EntityBase
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.WatchedLocalSource
import app.sync.trakt.WatchedChecker
import javax.inject.Inject

class WatchedRemoveJob @Inject constructor(
    private val localSource: WatchedLocalSource,
    private val checker: WatchedChecker,
    mvDatabase: MVDatabase
) : JobUseCase(JobEntity.JobAction.WATCHED_REMOVE, mvDatabase) {
    /**
     * Returns the stored _id when the update changed a row, -1 when it changed none, or the DAO's
     * insert result when nothing was stored yet.
     */
    override fun execute(entity: EntityBase): Long {
        // Uses the local source's database rather than the mvDatabase given to JobUseCase.
        val database = localSource.database
        when (entity) {
            is MovieEntity -> {
                // The found row is modified and saved, so the passed entity's other fields don't
                // reach the database on this path.
                var update = database.movieDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.watched_at = null
                    val updatedRows = database.movieDao().update(update)
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    // Mutates the caller's object before inserting it.
                    entity.userAction.watched_at = null
                    return database.movieDao().insert(entity)
                }
            }
            is ShowEntity -> {
                var update = database.showDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.watched_at = null
                    // Only shows clear focus_at as well; for movies and episodes that field stays
                    // as stored.
                    update.userAction.focus_at = null
                    val updatedRows = database.showDao().update(update)
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    entity.userAction.watched_at = null
                    // Kept in step with the update path so a newly inserted show also has no
                    // focus_at.
                    entity.userAction.focus_at = null
                    return  database.showDao().insert(entity)
                }
            }
            is EpisodeEntity -> {
                // Only the episode DAO is touched; the episode's show row is left unchanged.
                var update = database.episodeDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.watched_at = null
                    val updatedRows = database.episodeDao().update(update)
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    entity.userAction.watched_at = null
                    return database.episodeDao().insert(entity)
                }
            }
        }


    }

    /**
     * Delegates entirely to the injected checker.
     */
    override fun canExecute(entity: EntityBase): Boolean {
        return checker.canExecute(entity)
    }

}
