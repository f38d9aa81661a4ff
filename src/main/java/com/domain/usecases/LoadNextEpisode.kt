/*
 * Builds a list of next episodes to watch for recently watched shows, asking TMDB about each.
 * execute calls the episode DAO's getLastWatchedShows(20) and passes each show's last season and
 * episode to findNextEpisode, keeping only non-null results. findNextEpisode loads the season and
 * fetches the following episode if one exists there. Otherwise it recurses into the next season,
 * and it finally loads the show to build an EpisodeEntity. Every network call is a blocking
 * execute() made one after another.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import resource.Resource
import com.core.domain.base.UseCaseParams
import network.TmdbClient
import com.domain.persistence.MVDatabase
import user.UserProfile
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.tmdb2.entities.AppendToResponse
import com.uwetrottmann.tmdb2.entities.TvEpisode
import com.uwetrottmann.tmdb2.enumerations.AppendToResponseItem
import com.uwetrottmann.tmdb2.services.TvSeasonsService as TvSeasonService
import javax.inject.Inject
import java.util.ArrayList
import time.Date

class LoadNextEpisode @Inject constructor(val database: MVDatabase ,  appPreferences: AppPreferences ,   val tmdbClient: TmdbClient , val profile: UserProfile   ) :
    BaseInteractor<List<EpisodeEntity>,LoadNextEpisode.Params>() {
    data class Params(val dontUse:Boolean = false) : UseCaseParams
    override suspend fun execute(
        collector: kotlinx.coroutines.flow.FlowCollector<Resource<List<EpisodeEntity>>>,
        params: Params
    ) {
        // Shows whose next episode can't be fetched are skipped silently, so the list may be
        // shorter than the DAO result or empty.
        val list = ArrayList<EpisodeEntity>()
        database.episodeDao().getLastWatchedShows(20).forEach {
                // focusAt is passed as null, so every entity in the result has focus_at null.
                findNextEpisode(it.tmdbShowID.toInt(),it.lastSeason,it.lastEpisode,null)?.let {
                    list.add(it)
                }

        }
collector.emit(Resource.Success(list))
    }


    fun findNextEpisode(
        tmdbShowID: Int,
        season: Int,
        lastWatchedEpisode: Int,
        focusAt:Date?
    ): EpisodeEntity? {
        // get the seasons detail

        var tvSeason = tmdbClient.retrofit().create(TvSeasonService::class.java).season(tmdbShowID,season,profile.language).execute().let {
            // An unsuccessful season response or null body ends the search with null, including
            // inside a recursive call for a later season.
            if(it.isSuccessful){
                it.body()
            } else null
        }  ?: return null
        //  next episode is in same season
        var tvEpisode: TvEpisode? = null
        // Compares the last episode number with the season's episode count: with 10 episodes,
        // lastWatchedEpisode 9 fetches episode 10, while 10 recurses with season + 1 and episode
        // 0, which then asks for episode 1.
        if ( lastWatchedEpisode < tvSeason.episodes.size) {
            // Uses season_number from the response rather than the season argument.
            tvEpisode = tmdbClient.tvEpisodesService().episode(
                tmdbShowID,
                tvSeason.season_number,
                lastWatchedEpisode + 1,
                profile.language
            ).execute().let {
                if (it.isSuccessful)
                    it.body()
                else null
            }
            // A failed episode fetch ends the search; later seasons are not tried.
            if (tvEpisode == null) return null
        } else {
            // this season is done , get next
            return findNextEpisode(tmdbShowID,season + 1,0,focusAt)
        }

        // External IDs are appended to the same show request, so ShowEntity.fromTmdbShow receives
        // them without another call.
        val tvShow = tmdbClient.tvService().tv(
            tmdbShowID,
            profile.language,
            AppendToResponse(AppendToResponseItem.EXTERNAL_IDS)
        ).execute().let {
            if (it.isSuccessful) it.body() else null
        } ?: return null
        // focus_at is set after building, so any value fromTmdb put there is replaced.
        return EpisodeEntity.fromTmdb(
            ShowEntity.fromTmdbShow(tvShow),
            tvEpisode
        ).also { it.userAction.focus_at = focusAt }

    }
}
