/*
 * Downloads the watched movies from Trakt with full details and converts each entry into a
 * MovieEntity, storing the entry's last_watched_at as userAction.watched_at.
 */
package app.sync.trakt

import com.domain.persistence.entities.MovieEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktWatchedMoviesFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    /**
     * Unsuccessful responses and null bodies give an empty list. The request blocks the calling
     * thread, and IO failures propagate to the caller.
     */
    fun fetchWatchedMovies() = arrayListOf<MovieEntity>().apply {
        val retroCall = client.sync().watchedMovies(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val movieData = item.movie
                    val movieEntity = MovieEntity.fromTraktMovie(movieData).apply {
                        userAction.watched_at = item.last_watched_at
                    }
                    add(movieEntity)
                }
            }
        }
    }
}
