/*
 * Loads pages of movies for a Movie category and maps TMDB results to MovieEntity. execute serves
 * the home panels without sort or filter. loadByGenre and loadGeneric serve Browse and apply the
 * shared SortOption and FilterOption. Requests block on Retrofit's execute, and any failed TMDB
 * response, or one without results, throws HttpException.
 */
package com.domain.usecases

import android.content.SharedPreferences
import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.CategoryEntity.SourceType
import com.domain.persistence.entities.MovieEntity
import com.domain.usecases.local.LocalSource
import com.uwetrottmann.tmdb2.entities.DiscoverFilter
import com.uwetrottmann.tmdb2.entities.MovieResultsPage
import com.uwetrottmann.tmdb2.enumerations.SortBy
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import network.TmdbClient
import options.FilterOption
import options.SortOption
import resource.Resource
import resource.Success
import retrofit2.Call
import retrofit2.HttpException
import user.UserProfile

/**
 * The movies of a Movie category, page by page: a TMDB genre or named list, a search, a Trakt list or one of
 * the user's own lists. Browse's pages follow its sort and filter menu; the home panels do not.
 */
class GetMoviesUseCase @Inject constructor(
    private val tmdb: TmdbClient,
    private val profile: UserProfile,
    private val preferences: SharedPreferences,
    private val localSource: LocalSource,
    private val loadMixs: LoadMixs,
    private val sort: SortOption,
    private val filter: FilterOption
) : BaseInteractor<List<Any>?, GetMoviesUseCase.MovieParams>() {

    data class MovieParams(val categoryEntity: CategoryEntity, val page: Int = 1) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<List<Any>?>>, params: MovieParams) {
        val category = params.categoryEntity
        // The when has no else, so adding a SourceType fails to compile until it gets a branch
        // here. Search ignores the page and always returns page 1.
        collector.emit(Success(when (category.sourceType) {
            SourceType.Genre, SourceType.MIXS -> discover(params.page, DiscoverFilter(category.id), false)
            SourceType.Generic, SourceType.LOCAL -> generic(category, params.page, false)
            SourceType.Search, SourceType.TMDB_GENRES -> search(category)
            SourceType.FeatureList, SourceType.TMDB_OR_TRAKT -> loadMixs.loadItems(LoadMixs.MixParams(category, params.page))
        }))
    }

    /** Page [page] of TMDB's movies of the genre whose id the category holds. */
    suspend fun loadByGenre(args: CategoryEntity, page: Int): List<Any> = discover(page, DiscoverFilter(args.id), true)

    /** Page [page] of the TMDB list the category's url names, or of the user's own list. */
    suspend fun loadGeneric(args: CategoryEntity, page: Int): List<Any> = generic(args, page, true)

    /** TMDB's first page of movies matching the category's name. */
    suspend fun search(args: CategoryEntity): List<Any> = movies(
        tmdb.searchService().movie(args.name, 1, profile.language, null, includeAdult(), null, null)
    )

    /**
     * Local categories are read from the database whatever the menu says. When Browse has any sort
     * or filter set, the url's named list is dropped and a discover query with no genre is used
     * instead. With none set, top_rated, now_playing and upcoming map to their own lists, and any
     * other url maps to popular.
     */
    private suspend fun generic(args: CategoryEntity, page: Int, filtered: Boolean): List<Any> = when {
        args.source == CategoryEntity.Source.LOCAL -> localSource.fetch(args, page)
        filtered && (sort.value != null || filter.primaryFilter != null || filter.secondaryFilter != null) -> discover(page, null, true)
        else -> movies(
            when (args.url) {
                "top_rated" -> tmdb.moviesService().topRated(page, profile.language, null)
                "now_playing" -> tmdb.moviesService().nowPlaying(page, profile.language, null)
                "upcoming" -> tmdb.moviesService().upcoming(page, profile.language, null)
                else -> tmdb.moviesService().popular(page, profile.language, null)
            }
        )
    }

    private fun discover(page: Int, genres: DiscoverFilter?, filtered: Boolean): List<Any> {
        val builder = tmdb.discoverMovie().page(page).language(profile.language).with_genres(genres)
        // Adult titles are added only when the pref_include_adult preference is on, and it
        // defaults to off.
        if (includeAdult()) builder.includeAdult()
        if (filtered) {
            // The sort value is matched to a SortBy by its string form, such as "popularity.desc",
            // and a value that matches none passes null. primaryFilter is used as the release year
            // and secondaryFilter as the minimum vote average.
            builder.sort_by(SortBy.values().firstOrNull { it.toString() == sort.value })
                .primary_release_year(filter.primaryFilter)
                .vote_average_gte(filter.secondaryFilter?.toFloat())
        }
        return movies(builder.build())
    }

    private fun includeAdult() = preferences.getBoolean("pref_include_adult", false)

    private fun movies(call: Call<MovieResultsPage>): List<Any> {
        val response = call.execute()
        val results = response.body()?.results
        // A successful response with no results list also throws, so an empty list comes back only
        // when TMDB sends an empty page.
        if (!response.isSuccessful || results == null) throw HttpException(response)
        return results.map { MovieEntity.fromTmdbMovie(it) }
    }
}
