/*
 * Builds a show's episode list from TMDB and merges in what the local database holds for each
 * episode.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import network.TmdbClient
import resource.Resource
import resource.Success
import user.UserProfile

/**
 * Loads every TMDB episode of a show, season by season, with the user's actions stored for them.
 */
class LoadEpisodes @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val profile: UserProfile,
    private val database: MVDatabase
) : BaseInteractor<List<EpisodeEntity>, LoadEpisodes.EpisodeParams>() {

    data class EpisodeParams(val show: ShowEntity) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<List<EpisodeEntity>>>, params: EpisodeParams) {
        // A show without a TMDB id, or whose details request fails, throws before any season is
        // fetched.
        val tmdbId = params.show.ids.tmdbid?.toInt() ?: throw Throwable("Show has no TMDB id")
        val show = tmdbClient.tvService().tv(tmdbId, profile.language).execute()
            .takeIf { it.isSuccessful }?.body() ?: throw Throwable("Episodes not found")
        // One blocking request runs per season, in order. Seasons with no number are skipped, and
        // a failed season request adds no episodes instead of failing the load. For seasons 0, 1
        // and 2, that is three requests after the show's.
        val episodes = show.seasons.orEmpty().mapNotNull { it.season_number }.flatMap { number ->
            tmdbClient.tvSeasonsService().season(tmdbId, number, profile.language).execute()
                .takeIf { it.isSuccessful }?.body()?.episodes.orEmpty()
                .map { EpisodeEntity.fromTmdb(params.show, it) }
        }
        episodes.forEach { episode ->
            database.episodeDao().findByIds(episode.ids)?.let { stored ->
                episode._id = stored._id
                // Stored rows supply their _id and userAction, so watched state and position
                // appear on the fresh TMDB data.
                episode.userAction = stored.userAction
            }
        }
        collector.emit(Success(episodes))
    }
}
