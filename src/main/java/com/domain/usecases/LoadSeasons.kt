/*
 * Fetches a show's TMDB details in the profile's language and emits its season list as TMDB
 * returns it.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.tmdb2.entities.TvSeason
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import network.TmdbClient
import resource.Resource
import resource.Success
import user.UserProfile

/**
 * Loads the TMDB seasons of a show.
 */
class LoadSeasons @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val profile: UserProfile
) : BaseInteractor<List<TvSeason>, LoadSeasons.SeasonParams>() {

    data class SeasonParams(val show: ShowEntity) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<List<TvSeason>>>, params: SeasonParams) {
        // A show with no TMDB id, or a failed or empty response, throws; a show with no seasons
        // field emits an empty list.
        val tmdbId = params.show.ids.tmdbid?.toInt() ?: throw Throwable("Show has no TMDB id")
        val show = tmdbClient.tvService().tv(tmdbId, profile.language).execute()
            .takeIf { it.isSuccessful }?.body() ?: throw Throwable("Seasons not found")
        collector.emit(Success(show.seasons.orEmpty()))
    }
}
