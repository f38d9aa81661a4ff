/*
 * Loads pages of shows for a Show category and maps TMDB results to ShowEntity. execute and
 * loadItems share load, which differs only in whether Browse's sort and filter menu applies.
 * Requests block on Retrofit's execute, and a failed response or one without results throws
 * HttpException.
 */
package com.domain.usecases

import android.content.SharedPreferences
import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.CategoryEntity.SourceType
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.local.LocalSource
import com.uwetrottmann.tmdb2.entities.DiscoverFilter
import com.uwetrottmann.tmdb2.entities.TvShowResultsPage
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
 * The shows of a Show category, page by page: a TMDB genre or named list, a search, a Trakt list or one of
 * the user's own lists. [loadItems] (Browse's pages) follows Browse's sort and filter menu; the home panels do not.
 */
class GetShowsUseCase @Inject constructor(
    private val tmdb: TmdbClient,
    private val profile: UserProfile,
    private val preferences: SharedPreferences,
    private val localSource: LocalSource,
    private val loadMixs: LoadMixs,
    private val sort: SortOption,
    private val filter: FilterOption
) : BaseInteractor<List<Any>?, GetShowsUseCase.ShowParams>() {

    data class ShowParams(val categoryEntity: CategoryEntity, val pageNumber: Int) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<List<Any>?>>, params: ShowParams) {
        collector.emit(Success(load(params, false)))
    }

    suspend fun loadItems(params: ShowParams): List<Any> = load(params, true)

    private suspend fun load(params: ShowParams, filtered: Boolean): List<Any> {
        val category = params.categoryEntity
        val page = params.pageNumber
        // sorted is true only on Browse's path with at least one of sort, year or vote filter set;
        // a year of 2020 alone is enough.
        val sorted = filtered && (sort.value != null || filter.primaryFilter != null || filter.secondaryFilter != null)
        return when (category.sourceType) {
            // Genre pages pass filtered straight on, so a Browse genre page is sorted and filtered
            // while a home panel's is not.
            SourceType.Genre, SourceType.MIXS -> discover(page, DiscoverFilter(category.id), filtered)
            SourceType.Generic, SourceType.LOCAL -> when {
                // Local categories come from the database and ignore the menu. A sorted Generic
                // page drops the url's list for a discover query with no genre, and an unknown url
                // falls back to popular.
                category.source == CategoryEntity.Source.LOCAL -> localSource.fetch(category, page)
                sorted -> discover(page, null, true)
                else -> shows(
                    when (category.url) {
                        "top_rated" -> tmdb.tvService().topRated(page, profile.language)
                        "on_the_air" -> tmdb.tvService().onTheAir(page, profile.language)
                        "airing_today" -> tmdb.tvService().airingToday(page, profile.language)
                        else -> tmdb.tvService().popular(page, profile.language)
                    }
                )
            }
            // Unlike movie search, show search uses the requested page and passes the adult
            // preference, which is off by default.
            SourceType.Search, SourceType.TMDB_GENRES -> shows(
                tmdb.searchService().tv(category.name, page, profile.language, null, preferences.getBoolean("pref_include_adult", false))
            )
            SourceType.FeatureList, SourceType.TMDB_OR_TRAKT -> loadMixs.loadItems(LoadMixs.MixParams(category, page))
        }
    }

    private fun discover(page: Int, genres: DiscoverFilter?, filtered: Boolean): List<Any> {
        val builder = tmdb.discoverTv().page(page).language(profile.language).with_genres(genres)
        if (filtered) {
            // SortBy is matched by its string form, and null is passed when nothing matches.
            // primaryFilter becomes the first-air year and secondaryFilter the minimum vote
            // average.
            builder.sort_by(SortBy.values().firstOrNull { it.toString() == sort.value })
                .first_air_date_year(filter.primaryFilter)
                .vote_average_gte(filter.secondaryFilter?.toFloat())
        }
        return shows(builder.build())
    }

    private fun shows(call: Call<TvShowResultsPage>): List<Any> {
        val response = call.execute()
        val results = response.body()?.results
        // A successful response whose results are null is treated as a failure too.
        if (!response.isSuccessful || results == null) throw HttpException(response)
        return results.map { ShowEntity.fromTmdbShow(it) }
    }
}
