/*
 * Marks one movie, show or episode as watched by posting it to the Trakt watched history. It
 * returns true only for a successful response with a body. Each branch builds its own SyncItems
 * from toTraktSync and executes the call synchronously, so the calling thread waits for the
 * network round trip.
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

class TraktHistoryAdder @Inject constructor(
    mvDatabase: MVDatabase,
    private val client: SessionStore
) {
    /**
     * Types other than MovieEntity, ShowEntity and EpisodeEntity throw
     * NoWhenBranchMatchedException rather than returning false.
     */
    fun addToHistory(entityBase: EntityBase): Boolean {
        return when(entityBase) {
            is MovieEntity -> {
                val traktItems = SyncItems()
                val movie = entityBase.toTraktSync()
                traktItems.movies(movie)

                // All three branches use the same addItemsToWatchedHistory call; only the SyncItems list that gets filled
                // differs.
                val traktCall = client.sync().addItemsToWatchedHistory(traktItems)

                // execute blocks until Trakt answers, and an IOException is not caught here, so it
                // reaches the caller.
                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            is ShowEntity -> {
                val traktItems = SyncItems()
                val show = entityBase.toTraktSync()
                traktItems.shows(show)

                val traktCall = client.sync().addItemsToWatchedHistory(traktItems)

                val response = traktCall.execute()

                // An empty body counts as failure even when the status is successful.
                response.isSuccessful && response.body() != null
            }
            is EpisodeEntity -> {
                val traktItems = SyncItems()
                val episode = entityBase.toTraktSync()
                traktItems.episodes(episode)

                val traktCall = client.sync().addItemsToWatchedHistory(traktItems)

                val response = traktCall.execute()

                response.isSuccessful && response.body() != null
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
