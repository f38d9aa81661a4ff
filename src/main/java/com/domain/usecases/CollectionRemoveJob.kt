/*
 * Clears the collected timestamp of a movie, show or episode in the local database, as the job for
 * the COLLECTION_REMOVE action. execute looks up the stored row by the entity's ids. When a row is
 * found, it clears the timestamp there and updates the row. When none is found, it inserts the
 * given entity with the timestamp already cleared. Whether the job may run is left wholly to the
 * injected checker through canExecute.
 */
package com.domain.usecases

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.EntityBase
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.CollectionLocalSource
import app.sync.trakt.CollectionChecker
import javax.inject.Inject

class CollectionRemoveJob @Inject constructor(
    private val localSource: CollectionLocalSource,
    private val checker: CollectionChecker,
    mvDatabase: MVDatabase
) : JobUseCase(JobEntity.JobAction.COLLECTION_REMOVE, mvDatabase) {
    /**
     * Returns the stored row's _id when the update changed at least one row and -1 when it changed
     * none; on the insert path it returns whatever the DAO's insert returns.
     */
    override fun execute(entity: EntityBase): Long {
        // Reads and writes go through the local source's database, not the mvDatabase handed to
        // JobUseCase.
        val database = localSource.database
        when (entity) {
            is MovieEntity -> {
                // On this path the found row, not the passed entity, is changed and saved, so
                // other fields of the passed entity are ignored.
                var update = database.movieDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.collected_at = null
                    val updatedRows = database.movieDao().update(update)
                    // An update count of 0 yields -1 instead of the _id.
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    // The caller's own object is mutated here, so it also ends up with
                    // collected_at null.
                    entity.userAction.collected_at = null
                    return database.movieDao().insert(entity)
                }
            }
            is ShowEntity -> {
                // Same find, update or insert flow as for movies, using the show DAO.
                var update = database.showDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.collected_at = null
                    val updatedRows = database.showDao().update(update)
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    entity.userAction.collected_at = null
                    return  database.showDao().insert(entity)
                }
            }
            is EpisodeEntity -> {
                // Same flow again with the episode DAO; only the episode row changes, never its
                // show.
                var update = database.episodeDao().findByIds(entity.ids)
                if (update != null) {
                    update.userAction.collected_at = null
                    val updatedRows = database.episodeDao().update(update)
                    if (updatedRows > 0) {
                        return  update._id
                    } else return -1
                } else {
                    entity.userAction.collected_at = null
                    return database.episodeDao().insert(entity)
                }
            }
        }


    }

    /**
     * Delegates fully to the injected checker and adds no condition of its own.
     */
    override fun canExecute(entity: EntityBase): Boolean {
        return checker.canExecute(entity)
    }

}
