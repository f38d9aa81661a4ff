/*
 * Lists the categories available from TMDB or Trakt for a media type. execute picks the source,
 * runs one blocking Retrofit call and maps each result to an unchecked CategoryEntity. Any source
 * and type pair it does not handle yields an empty list rather than an error.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.CategoryEntity
import com.uwetrottmann.tmdb2.entities.GenreResults
import com.uwetrottmann.trakt5.entities.UserSlug
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import network.TmdbClient
import resource.Resource
import resource.Success
import retrofit2.Call
import session.SessionStore
import user.UserProfile

/**
 * The categories a source offers for one type, not yet chosen: TMDB's movie and TV genres, and
 * the signed-in Trakt user's own lists (mixed).
 */
class CategoryUseCases @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val sessionStore: SessionStore,
    private val profile: UserProfile
) : BaseInteractor<List<CategoryEntity>, CategoryUseCases.Params>() {

    override suspend fun execute(collector: FlowCollector<Resource<List<CategoryEntity>>>, params: Params) {
        val categories = when (params.source) {
            // TMDB genres are fetched in the profile's language; only Movie and Show have genre
            // lists here.
            CategoryEntity.Source.TMDB -> when (params.type) {
                CategoryEntity.Type.Movie -> genres(tmdbClient.genreService().movie(profile.language), params.type)
                CategoryEntity.Type.Show -> genres(tmdbClient.genreService().tv(profile.language), params.type)
                else -> emptyList()
            }
            // Trakt lists need a signed-in user, so without an access token no request is made and
            // the list is empty. Only the MIX type gets them.
            CategoryEntity.Source.TRAKT ->
                if (params.type == CategoryEntity.Type.MIX && sessionStore.accessToken() != null) traktLists() else emptyList()
            else -> emptyList()
        }
        collector.emit(Success(categories))
    }

    private fun genres(call: Call<GenreResults>, type: CategoryEntity.Type): List<CategoryEntity> {
        val response = call.execute()
        // A failed response throws with its HTTP code, for example 401, and the error propagates
        // out of execute. A successful response with no body gives no categories.
        if (!response.isSuccessful) throw Throwable("Can't load TMDB genres (${response.code()})")
        return response.body()?.genres.orEmpty().map {
            CategoryEntity(
                CategoryEntity.Source.TMDB, type, it.id, CategoryEntity.SourceType.Genre, it.name,
                url = it.id.toString(), isChecked = false
            )
        }
    }

    private fun traktLists(): List<CategoryEntity> {
        val response = sessionStore.users().lists(UserSlug.ME).execute()
        if (!response.isSuccessful) throw Throwable("Can't load Trakt lists (${response.code()})")
        // Each list keeps its numeric Trakt id as the category id and its slug as the url.
        return response.body().orEmpty().map {
            CategoryEntity(
                CategoryEntity.Source.TRAKT, CategoryEntity.Type.MIX, it.ids.trakt, CategoryEntity.SourceType.TMDB_OR_TRAKT,
                it.name, url = it.ids.slug, isChecked = false
            )
        }
    }

    data class Params(val source: CategoryEntity.Source, val type: CategoryEntity.Type) : UseCaseParams
}
