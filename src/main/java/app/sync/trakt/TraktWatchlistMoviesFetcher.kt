/*
 * Reads the movie watchlist from Trakt with full details and returns one MovieEntity per entry,
 * with the entry's listed_at copied into userAction.watchlist_at.
 */
package app.sync.trakt

import com.domain.persistence.entities.MovieEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktWatchlistMoviesFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    /**
     * Returns an empty list on a failed response or a null body. The call is blocking, and its
     * IOException reaches the caller.
     */
    fun fetchWatchlistMovies() = arrayListOf<MovieEntity>().apply {
        val retroCall = client.sync().watchlistMovies(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val movieData = item.movie
                    val movieEntity = MovieEntity.fromTraktMovie(movieData).apply {
                        userAction.watchlist_at = item.listed_at
                    }
                    add(movieEntity)
                }
            }
        }
    }
}
