/*
 * Removes one movie, show or episode from the Trakt watched history and reports whether the
 * deletion went through. The entity is converted with toTraktSync, placed alone in a new SyncItems
 * and sent synchronously. The branch yields true only when the response is successful and has a
 * non-null body.
 */
package app.sync.trakt

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.entities.SyncItems
import com.domain.persistence.entities.EntityBase
import javax.inject.Inject
import session.SessionStore

class TraktHistoryRemover @Inject constructor(
    mvDatabase: MVDatabase,
    private val client: SessionStore
) {
    /**
     * Passing any EntityBase that is not a movie, show or episode ends in
     * NoWhenBranchMatchedException, not false.
     */
    fun removeFromHistory(entityBase: EntityBase): Boolean {
        return when(entityBase) {
            is MovieEntity -> {
                val traktItems = SyncItems()
                val movie = entityBase.toTraktSync()
                traktItems.movies(movie)

                // Every kind goes through the same deleteItemsFromWatchedHistory call; only the movies,
                // shows or episodes list in SyncItems is set.
                val traktCall = client.sync().deleteItemsFromWatchedHistory(traktItems)

                // The blocking execute leaves network IOExceptions to the caller, while an
                // unsuccessful status simply yields false.
                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            is ShowEntity -> {
                val traktItems = SyncItems()
                val show = entityBase.toTraktSync()
                traktItems.shows(show)

                val traktCall = client.sync().deleteItemsFromWatchedHistory(traktItems)

                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            is EpisodeEntity -> {
                val traktItems = SyncItems()
                val episode = entityBase.toTraktSync()
                traktItems.episodes(episode)

                val traktCall = client.sync().deleteItemsFromWatchedHistory(traktItems)

                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
