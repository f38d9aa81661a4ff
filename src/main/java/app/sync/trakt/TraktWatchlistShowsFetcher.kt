/*
 * Reads the show watchlist from Trakt and maps each entry with ShowEntity.fromTraktShow, copying
 * listed_at into userAction.watchlist_at.
 */
package app.sync.trakt

import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktWatchlistShowsFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    /**
     * Entries keep the order of the response body. A failed or bodiless response yields an empty
     * list, and the blocking execute lets IO errors propagate.
     */
    fun fetchWatchlistShows() = arrayListOf<ShowEntity>().apply {
        val retroCall = client.sync().watchlistShows(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val showData = item.show
                    val showEntity = ShowEntity.fromTraktShow(showData).apply {
                        userAction.watchlist_at = item.listed_at
                    }
                    add(showEntity)
                }
            }
        }
    }
}
