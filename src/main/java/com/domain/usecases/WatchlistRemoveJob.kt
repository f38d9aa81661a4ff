/*
 * A JobUseCase whose change clears watchlist_at on the stored row, or on the entity that is
 * inserted when no row is stored; WatchlistChecker decides whether it is also queued for Trakt.
 * Running it twice leaves the row as it was.
 */
package com.domain.usecases

import app.sync.trakt.WatchlistChecker
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.JobEntity
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.LocalDataSource
import dates.DateUtils
import javax.inject.Inject

/**
 * Takes a movie, show or episode off the user's watchlist: watchlist_at is cleared.
 */
class WatchlistRemoveJob @Inject constructor(
    private val localSource: LocalDataSource,
    private val checker: WatchlistChecker,
    mvDatabase: MVDatabase
) : JobUseCase(JobEntity.JobAction.WATCHLIST_REMOVE, mvDatabase) {

    override fun execute(entity: EntityBase): Long = store(localSource.database, entity) { watchlist_at = null }

    override fun canExecute(entity: EntityBase): Boolean = checker.canExecute(entity)
}
