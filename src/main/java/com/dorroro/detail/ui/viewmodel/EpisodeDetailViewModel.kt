package com.dorroro.detail.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.AddToCollection
import com.domain.usecases.AddToHistoryUseCase
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.HistoryRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadShow
import com.domain.usecases.LoadTrailer
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import com.domain.usecases.trakt.LoadEntityDetailList
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import tmdb.TmdbService

class EpisodeDetailViewModel @Inject constructor(
    @ApplicationContext context: Context,
    preferences: AppPreferences,
    showsUseCase: LoadShow,
    trailerUseCase: LoadTrailer,
    creditsUseCase: LoadCredits,
    tmdbService: TmdbService,
    addToHistoryUseCase: AddToHistoryUseCase,
    addToWatchlist: AddToWatchlist,
    addToCollection: AddToCollection,
    localEntityLoader: LocalEntityLoader,
    collectionRemoveJob: CollectionRemoveJob,
    watchlistRemoveJob: WatchlistRemoveJob,
    watchedRemoveJob: WatchedRemoveJob,
    historyRemoveJob: HistoryRemoveJob,
    getLogoUseCase: LoadLogo,
    stateHandle: SavedStateHandle,
    private val traktShowUseCase: LoadEntityDetailList,
) : BaseDetailViewModel(
    context,
    preferences,
    localEntityLoader,
    showsUseCase,
    trailerUseCase,
    creditsUseCase,
    tmdbService,
    addToHistoryUseCase,
    addToWatchlist,
    addToCollection,
    collectionRemoveJob,
    watchlistRemoveJob,
    watchedRemoveJob,
    historyRemoveJob,
    getLogoUseCase,
    stateHandle
) {

    val showLiveData = MutableLiveData<ShowEntity?>()

    init {
        // Nothing is loaded when the saved state has no "episodeEntity". The show is looked up by
        // the episode's tmdb and tvdb show IDs, with the middle argument passed as null.
        stateHandle.get<EpisodeEntity>("episodeEntity")?.let { episode ->
            val tmdbShowId = episode.tmdbShowID
            val tvdbShowId = episode.tvdbShowID
            // Launched in viewModelScope, so the show load is cancelled when the view model is
            // cleared.
            viewModelScope.launch {
                loadEpisodeShow(tmdbShowId, null, tvdbShowId)
            }
        }
    }


    /**
     * Reads the same "episodeEntity" key as init, straight from the saved state on every call.
     */
    override fun getEntity(): EpisodeEntity? {
        return stateHandle.get<EpisodeEntity>("episodeEntity")
    }
}
