/*
 * Downloads the collected movies from the Trakt sync API with full details and turns each entry
 * into a MovieEntity, copying the entry's collected_at into userAction.collected_at.
 */
package app.sync.trakt

import com.domain.persistence.entities.MovieEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktCollectedMoviesFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    /**
     * The list stays empty when the response is unsuccessful or has no body. The call blocks the
     * calling thread, and an IOException from execute reaches the caller.
     */
    fun fetchCollectedMovies() = arrayListOf<MovieEntity>().apply {
        val retroCall = client.sync().collectionMovies(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val movieData = item.movie
                    val movieEntity = MovieEntity.fromTraktMovie(movieData).apply {
                        userAction.collected_at = item.collected_at
                    }
                    add(movieEntity)
                }
            }
        }
    }
}
