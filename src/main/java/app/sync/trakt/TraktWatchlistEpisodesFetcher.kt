/*
 * Reads the episode watchlist from Trakt synchronously and builds an EpisodeEntity for each listed
 * episode through fromTraktFeatureList, recording when it was listed in userAction.watchlist_at.
 */
package app.sync.trakt

import com.domain.persistence.entities.EpisodeEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktWatchlistEpisodesFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    /**
     * The list stays empty if the response fails or carries no body, and exceptions from execute
     * are not caught.
     */
    fun fetchWatchlistEpisodes() = arrayListOf<EpisodeEntity>().apply {
        val retroCall = client.sync().watchlistEpisodes(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val episodeData = item.episode
                    val episodeEntity = EpisodeEntity.fromTraktFeatureList(episodeData).apply {
                        userAction.watchlist_at = item.listed_at
                    }
                    add(episodeEntity)
                }
            }
        }
    }
}
