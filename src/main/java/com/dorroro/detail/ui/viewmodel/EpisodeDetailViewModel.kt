/*
 * Backs the episode detail screen on top of BaseDetailViewModel, whose constructor takes the
 * shared use cases. The episode comes from saved state under episodeEntity. getEntity reads it
 * there on every call, and init uses it once to load the episode's show into showLiveData. The
 * show is fetched through mediaUseCase from a ShowEntity holding only ids and empty titles.
 * Loading and failure states go to onLoading and onFailure, not to showLiveData.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.usecases.AddToCollectionJob as AddToCollection
import com.domain.usecases.WatchedAddJob as AddToHistoryUseCase
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadMedia
import com.domain.usecases.LoadMedia as LoadShow
import com.domain.usecases.LoadTrailer
import com.domain.usecases.TraktRatingStats
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import com.domain.usecases.trakt.LoadEntityDetailList
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import resource.Resource
import images.LoadImages

@HiltViewModel
class EpisodeDetailViewModel @Inject constructor(
    @ApplicationContext context: Context,
    preferences: AppPreferences,
    showsUseCase: LoadShow,
    trailerUseCase: LoadTrailer,
    creditsUseCase: LoadCredits,
    loadImages: LoadImages,
    addToHistoryUseCase: AddToHistoryUseCase,
    addToWatchlist: AddToWatchlist,
    addToCollection: AddToCollection,
    localEntityLoader: LocalEntityLoader,
    collectionRemoveJob: CollectionRemoveJob,
    watchlistRemoveJob: WatchlistRemoveJob,
    watchedRemoveJob: WatchedRemoveJob,
    traktRating: TraktRatingStats,
    getLogoUseCase: LoadLogo,
    stateHandle: SavedStateHandle,
    private val traktShowUseCase: LoadEntityDetailList,
) : BaseDetailViewModel<EpisodeEntity>(
    context,
    preferences,
    localEntityLoader,
    showsUseCase,
    trailerUseCase,
    creditsUseCase,
    loadImages,
    addToHistoryUseCase,
    addToWatchlist,
    addToCollection,
    collectionRemoveJob,
    addToHistoryUseCase,
    watchedRemoveJob,
    traktRating,
    getLogoUseCase,
    stateHandle,
    watchlistRemoveJob
) {

    /**
     * Changes only on a Success result, so it keeps its last show while a later load runs or
     * fails.
     */
    val showLiveData = MutableLiveData<ShowEntity>()

    init {
        // Without a saved episode, no show is loaded and showLiveData stays empty.
        stateHandle.get<EpisodeEntity>("episodeEntity")?.let { episode ->
            val tmdbShowId = episode.tmdbShowID
            val tvdbShowId = episode.tvdbShowID
            // A coroutine is needed because loadEpisodeShow suspends; it is cancelled with the
            // view model. The IMDb id is passed as null, so only the TMDB and TVDB ids identify
            // the show.
            viewModelScope.launch {
                loadEpisodeShow(tmdbShowId, null, tvdbShowId)
            }
        }
    }


    /** Loads the episode's show by its TMDB, IMDb and TVDB ids into showLiveData. */
    suspend fun loadEpisodeShow(tmdbid: Long?, imdbid: String?, tvdbid: Int) {
        // Both titles are empty, so the request rests on the ids. The Int TVDB id is widened to
        // Long, e.g. 81189 becomes 81189L.
        val show = ShowEntity(ids = Ids(tmdbid = tmdbid, imdbid = imdbid, tvdbid = tvdbid.toLong()), general = GeneralInfo("", ""))
        // collect suspends until the flow completes, so a caller waits for the whole load.
        mediaUseCase(LoadMedia.Params(show)).collect {
            // A Success whose data is not a ShowEntity throws ClassCastException in the cast.
            when (it) {
                is Resource.Loading -> onLoading(it)
                is Resource.Failure -> onFailure(it.error)
                is Resource.Success -> showLiveData.value = it.data as ShowEntity
            }
        }
    }

    override fun getEntity(): EpisodeEntity? {
        // Null when no episodeEntity was saved.
        return savedState.get<EpisodeEntity>("episodeEntity")
    }
}
