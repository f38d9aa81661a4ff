package com.dorroro.detail.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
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
import com.domain.usecases.LoadLocalEpisode
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadShow
import com.domain.usecases.LoadShowEpisodes
import com.domain.usecases.LoadTrailer
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import dagger.hilt.android.qualifiers.ApplicationContext
import media.MediaType as EntityType
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import tmdb.TmdbService

/**
 * Both context and applicationContext are qualified as the application context, so they refer to
 * the same application-wide context.
 */
class EpisodeListViewModel @Inject constructor(
    @ApplicationContext context: Context,
    appPreferences: AppPreferences,
    private val localEntityLoader: LocalEntityLoader,
    loadShowUseCase: LoadShow,
    trailerUseCase: LoadTrailer,
    creditsUseCase: LoadCredits,
    tmdbService: TmdbService,
    addToHistoryUseCase: AddToHistoryUseCase,
    addToWatchlist: AddToWatchlist,
    addToCollection: AddToCollection,
    collectionRemoveJob: CollectionRemoveJob,
    watchlistRemoveJob: WatchlistRemoveJob,
    watchedRemoveJob: WatchedRemoveJob,
    historyRemoveJob: HistoryRemoveJob,
    getLogoUseCase: LoadLogo,
    showEpisodesUseCase: LoadShowEpisodes,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext applicationContext: Context,
    private val showsUseCase: LoadLocalEpisode,
    private val preferences: SharedPreferences
) : BaseDetailViewModel(
    context,
    appPreferences,
    localEntityLoader,
    loadShowUseCase,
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
    savedStateHandle
) {

    val episodesLiveData = MutableLiveData<List<EpisodeEntity?>?>()
    val episodeLiveData = MutableLiveData<EpisodeEntity?>()
    val selectedEpisodeLiveData = MutableLiveData<EpisodeEntity?>()


    var show: ShowEntity? = null

    init {
        // Without a "showEntity" in saved state, show stays null and no episode load starts.
        val showEntity = savedStateHandle.get<ShowEntity?>("showEntity")
        showEntity?.let { showEntity ->
            showEpisodesUseCase(
                LoadShowEpisodes.Request(
                    showEntity
                )
            ).onEach {
            }.launchIn(viewModelScope)
            // show is set as soon as collection is launched, before any episodes arrive.
            show = showEntity
        }
    }

    override fun getEntity(): ShowEntity? {
        return null
    }

    fun setSelectedEpisode(episode: EpisodeEntity) {
        // Looks up the stored copy of the episode by its ids. A null result is skipped, so
        // selectedEpisodeLiveData keeps its previous value. The cast expects an EPISODE request to
        // yield an EpisodeEntity; any other type would throw ClassCastException.
        localEntityLoader(
            LocalEntityLoader.Request(
                episode.ids, EntityType.EPISODE, null, null
            )
        ).onEach {
            it?.let { episode ->
                selectedEpisodeLiveData.value = episode as EpisodeEntity
            }
        }.launchIn(viewModelScope)

    }
}
