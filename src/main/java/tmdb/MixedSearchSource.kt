/*
 * Runs one blocking TMDB multi-search call and turns its movie and TV hits into entities, using
 * the profile's language and the adult-content preference.
 */
package tmdb

import android.content.SharedPreferences
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.tmdb2.enumerations.MediaType
import javax.inject.Inject
import network.TmdbClient
import retrofit2.HttpException
import user.UserProfile

/**
 * TMDB's search over movies and shows at once: one page of the matches of a query, as entities.
 */
class MixedSearchSource @Inject constructor(
    private val tmdb: TmdbClient,
    private val profile: UserProfile,
    private val preferences: SharedPreferences
) {
    /**
     * execute blocks, so this must run off the main thread. It throws HttpException on an error
     * status or on a body without results.
     */
    operator fun invoke(page: Int, query: String): List<EntityBase> {
        val response = tmdb.searchService()
            .multi(query, page, profile.language, null, preferences.getBoolean("pref_include_adult", false))
            .execute()
        val results = response.body()?.results
        if (!response.isSuccessful || results == null) throw HttpException(response)
        // Other media types, and hits missing their movie or show object, drop out, so a page may
        // hold fewer entities than TMDB returned.
        return results.mapNotNull {
            when (it.media_type) {
                MediaType.MOVIE -> it.movie?.let(MovieEntity::fromTmdbMovie)
                MediaType.TV -> it.tvShow?.let(ShowEntity::fromTmdbShow)
                else -> null
            }
        }
    }
}
