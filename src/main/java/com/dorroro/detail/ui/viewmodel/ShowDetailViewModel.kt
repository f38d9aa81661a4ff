/*
 * Hilt-injected view model for a ShowEntity that passes the shared use cases and saved state to
 * BaseDetailViewModel and adds episode and season state of its own. On construction it reads the
 * ShowEntity saved under showEntity. If one is present, it collects the local episode load into
 * EpisodeDetailCollector and, only when the isTV flag is true, also loads the seasons and episode
 * lists. Every collection is launched in viewModelScope, so all of them stop when the view model
 * is cleared. getEntity reads the same saved key, so init and the base class work on the same
 * show.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.SeasonEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.WatchedAddJob as AddToHistoryUseCase
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.AddToCollectionJob
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadEpisodes
import com.domain.usecases.LoadLocalEpisode
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadMedia
import com.domain.usecases.LoadNextEpisode
import com.domain.usecases.LoadSeasons
import com.domain.usecases.LoadTrailer
import com.domain.usecases.TraktRatingStats
import com.domain.usecases.WatchedAddJob
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import com.dorroro.ads.AdManager

import images.LoadImages

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Arguments to the base are positional and follow the base constructor's order, not this list's;
 * seasonUseCase and preferences are kept as public vals, unlike the other parameters, which are
 * only passed on.
 */
@HiltViewModel
class ShowDetailViewModel @Inject constructor(
    @ApplicationContext context: Context,
    appPreferences: AppPreferences,
    loadMedia: LoadMedia,
    loadTrailer: LoadTrailer,
    loadCredit: LoadCredits,
    loadImage: LoadImages,
    addToHistory: AddToHistoryUseCase,
    addToWatchList: AddToWatchlist,
    addToCollection: AddToCollectionJob,
    localSource: LocalEntityLoader,
    collectionRemove: CollectionRemoveJob,
    watchedAddJob: WatchedAddJob,
    watchedRemove: WatchedRemoveJob,
    traktRating: TraktRatingStats,
    loadLogo: LoadLogo,
    stateHandle: SavedStateHandle,
    adManager : AdManager,
    loadEpisode: LoadLocalEpisode,
    val seasonUseCase: LoadNextEpisode,
    loadSeasons: LoadSeasons,
    loadEpisodes: LoadEpisodes,
    val preferences: SharedPreferences,
    watchlistRemove: WatchlistRemoveJob
) : BaseDetailViewModel<ShowEntity>(
    context,
    appPreferences,
    localSource,
    loadMedia,
    loadTrailer,
    loadCredit,
    loadImage,
    addToHistory,
    addToWatchList,
    addToCollection,
    collectionRemove,
    watchedAddJob,
    watchedRemove,
    traktRating,
    loadLogo,
    stateHandle,
    watchlistRemove
) {
    /**
     * episodeData, selectedEpisode, seasons and episodes are public MutableLiveData, so any holder
     * of the view model can both observe and set them.
     */
    val episodeData = MutableLiveData<EpisodeEntity>()
    val selectedEpisode = MutableLiveData<EpisodeEntity>()
    val seasons = MutableLiveData<List<SeasonEntity>>()
    val episodes = MutableLiveData<List<EpisodeEntity>>()

    init{
        // If no ShowEntity is saved, none of the three loads start.
        savedState.get<ShowEntity>("showEntity")?.let { showEntity ->
            loadEpisode(LoadLocalEpisode.Params(showEntity)).onEach(EpisodeDetailCollector(this, showEntity)::invoke).launchIn(viewModelScope)

            // Season and episode lists are only loaded for TV shows
            if(stateHandle.get<Boolean>("isTV") == true) {
                // isTV is read from stateHandle and compared with true, so a missing key counts as
                // false; the season and episode loads run as separate coroutines, each passing
                // every Resource to onSeasonsResource or onEpisodesResource.
                loadSeasons(LoadSeasons.SeasonParams(showEntity)).onEach { onSeasonsResource(it) }.launchIn(viewModelScope)
                loadEpisodes(LoadEpisodes.EpisodeParams(showEntity)).onEach { onEpisodesResource(it) }.launchIn(viewModelScope)
            }
        }
    }
    /**
     * Reads the same showEntity key as init, returning null when it is absent.
     */
    override fun getEntity(): ShowEntity? {
        return savedState.get<ShowEntity>("showEntity")
    }
}
