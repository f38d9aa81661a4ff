/*
 * Puts a movie, show or episode on the watchlist by setting its userAction.watchlist_at to the
 * current time in the local database, as a JobUseCase for the WATCHLIST_ADD job action. canExecute
 * asks the WatchlistChecker, while execute does the write through the DAO that matches the
 * entity's type and returns a Long.
 */
package com.domain.usecases

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.LocalDataSource
import dates.DateUtils
import com.domain.persistence.entities.EntityBase
import app.sync.trakt.WatchlistChecker
import javax.inject.Inject

class AddToWatchlist @Inject constructor(
    private val checker: WatchlistChecker,
    private val localDataSource: LocalDataSource,
    mvDatabase: MVDatabase
) : JobUseCase(job = JobEntity.JobAction.WATCHLIST_ADD, db = mvDatabase) {
    /**
     * Whether the change goes on to Trakt (UploadTraktJob sends it): while the user is signed in there.
     */
    override fun canExecute(entityBase: EntityBase) =
        checker.canExecute(entityBase)

    /**
     * The stored row is looked up by ids first, so an entry already saved keeps its _id and its
     * stored fields, with only watchlist_at overwritten. The passed entity is written only when no
     * row matches its ids.
     */
    override fun execute(entityBase: EntityBase): Long {
        return when (entityBase) {
            is MovieEntity -> {
                val entity = localDataSource.database.movieDao().findByIds(entityBase.ids)
                //check if exist
                entity?.let {
                    it.userAction.watchlist_at = DateUtils.now()
                    // When update reports no changed rows, the let block ends without returning.
                    // Its Unit result is not null, so the run branch is skipped and the branch
                    // falls through to -1L.
                    if (localDataSource.database.movieDao().update(it) > 0) {
                        return it._id
                    }
                } ?: run {
                    // The passed entity itself is mutated before insert, so the caller's object
                    // also carries the new watchlist_at. The insert result becomes execute's
                    // return value.
                    return entityBase.apply {
                        userAction.watchlist_at = DateUtils.now()
                    }.let {
                        localDataSource.database.movieDao().insert(it)
                    }
                }
                -1L
            }

            is ShowEntity -> {
                val entity = localDataSource.database.showDao().findByIds(entityBase.ids)
                //check if exist
                entity?.let {
                    it.userAction.watchlist_at = DateUtils.now()
                    if (localDataSource.database.showDao().update(it) > 0) {
                        return it._id
                    }
                } ?: run {
                    return entityBase.apply {
                        userAction.watchlist_at = DateUtils.now()
                    }.let {
                        localDataSource.database.showDao().insert(it)
                    }
                }
                -1L

            }

            is EpisodeEntity -> {
                val entity = localDataSource.database.episodeDao().findByIds(entityBase.ids)
                //check if exist
                entity?.let { entity ->
                    entity.userAction.watchlist_at = DateUtils.now()
                    if (localDataSource.database.episodeDao().update(entity) > 0) {
                        return entity._id
                    }
                } ?: run {
                    return entityBase.apply {
                        userAction.watchlist_at = DateUtils.now()
                    }.let {
                        localDataSource.database.episodeDao().insert(it)
                    }
                }
                -1L
            }
        }
    }
}
