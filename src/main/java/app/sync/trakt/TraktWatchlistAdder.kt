/*
 * Wraps the entity in a one-item SyncItems, sends it and returns true only for a successful status
 * with a body; execute blocks the calling thread.
 */
package app.sync.trakt

import com.domain.persistence.entities.EntityBase
import javax.inject.Inject
import session.SessionStore

/**
 * Puts a movie, show or episode on the user's Trakt watchlist; blocking.
 */
class TraktWatchlistAdder @Inject constructor(private val client: SessionStore) {
    fun addToWatchlist(entityBase: EntityBase): Boolean =
        client.sync().addItemsToWatchlist(syncItemsOf(entityBase)).accepted()
}
