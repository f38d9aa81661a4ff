/*
 * Adds one movie, show or episode to the Trakt collection and reports whether the request went
 * through. Each branch puts the entity's toTraktSync result into a fresh SyncItems and runs the
 * call synchronously on the calling thread. It counts as success only when the response is
 * successful and has a non-null body.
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

class TraktCollectionAdder @Inject constructor(
    mvDatabase: MVDatabase,
    private val client: SessionStore
) {
    /**
     * Any EntityBase subtype other than these three falls to the else branch and throws
     * NoWhenBranchMatchedException instead of returning false. Network errors from execute also
     * propagate as exceptions.
     */
    fun addToCollection(entityBase: EntityBase): Boolean {
        return when(entityBase) {
            is MovieEntity -> {
                val traktItems = SyncItems()
                val movie = entityBase.toTraktSync()
                traktItems.movies(movie)

                // One addItemsToCollection call handles every kind; SyncItems carries just the single filled list.
                val traktCall = client.sync().addItemsToCollection(traktItems)

                val response = traktCall.execute()
                // A successful status with a null body still yields false.
                response.isSuccessful && response.body() != null
            }
            is ShowEntity -> {
                val traktItems = SyncItems()
                val show = entityBase.toTraktSync()
                traktItems.shows(show)

                val traktCall = client.sync().addItemsToCollection(traktItems)

                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            is EpisodeEntity -> {
                val traktItems = SyncItems()
                val episode = entityBase.toTraktSync()
                traktItems.episodes(episode)

                val traktCall = client.sync().addItemsToCollection(traktItems)

                val response = traktCall.execute()
                response.isSuccessful && response.body() != null
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
