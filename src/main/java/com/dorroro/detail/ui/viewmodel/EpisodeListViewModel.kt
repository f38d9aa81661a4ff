/*
 * Backs an episode list for one show. init takes the show from saved state: either a saved
 * showEntity, or one built from a saved episode's show ids and titles. It then starts the episode
 * flow and keeps the show in show. Each Success publishes the episodes and then the opened
 * episode, if any, while loading and failure states go to onLoading and onFailure. Separately,
 * setSelectedEpisode watches one episode in local storage and posts its stored copy to
 * selectedEpisodeLiveData.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.usecases.AddToCollectionJob as AddToCollection
import com.domain.usecases.WatchedAddJob as AddToHistoryUseCase
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadLocalEpisode
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadMedia as LoadShow
import com.domain.usecases.LoadEpisodes as LoadShowEpisodes
import com.domain.usecases.LoadTrailer
import com.domain.usecases.TraktRatingStats
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.local.LocalEntityLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import media.MediaType as EntityType
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import images.LoadImages
import resource.Resource

@HiltViewModel
class EpisodeListViewModel @Inject constructor(
    @ApplicationContext context: Context,
    appPreferences: AppPreferences,
    private val localEntityLoader: LocalEntityLoader,
    loadShowUseCase: LoadShow,
    trailerUseCase: LoadTrailer,
    creditsUseCase: LoadCredits,
    loadImages: LoadImages,
    addToHistoryUseCase: AddToHistoryUseCase,
    addToWatchlist: AddToWatchlist,
    addToCollection: AddToCollection,
    collectionRemoveJob: CollectionRemoveJob,
    watchlistRemoveJob: WatchlistRemoveJob,
    watchedRemoveJob: WatchedRemoveJob,
    traktRating: TraktRatingStats,
    getLogoUseCase: LoadLogo,
    showEpisodesUseCase: LoadShowEpisodes,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext applicationContext: Context,
    private val showsUseCase: LoadLocalEpisode,
    private val preferences: SharedPreferences
) : BaseDetailViewModel<ShowEntity>(
    context,
    appPreferences,
    localEntityLoader,
    loadShowUseCase,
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
    savedStateHandle,
    watchlistRemoveJob
) {

    /**
     * Replaced by each Success list of the episode flow.
     */
    val episodesLiveData = MutableLiveData<List<EpisodeEntity>>()
    /**
     * The episode the screen was opened from; set only when one was saved.
     */
    val episodeLiveData = MutableLiveData<EpisodeEntity>()
    /**
     * Stored copy of the last episode passed to setSelectedEpisode.
     */
    val selectedEpisodeLiveData = MutableLiveData<EpisodeEntity>()


    /**
     * Set in init to the show whose episodes load, before any result arrives. Null when neither
     * showEntity nor episodeEntity was saved.
     */
    var show: ShowEntity? = null

    init {
        // Without a "showEntity" in saved state, show stays null and no episode load starts.
        // Opened from an episode, the list is of the episode's show and scrolls to the episode.
        val episode = savedStateHandle.get<EpisodeEntity>("episodeEntity")
        // A saved showEntity wins. One built from the episode carries just the TMDB and TVDB show
        // ids and both titles, with the Int TVDB id widened to Long.
        val showEntity = savedStateHandle.get<ShowEntity?>("showEntity") ?: episode?.let {
            ShowEntity(ids = Ids(tmdbid = it.tmdbShowID, tvdbid = it.tvdbShowID.toLong()), general = GeneralInfo(it.tvShowTitle, it.tvShowOriginalTitle))
        }
        showEntity?.let { showEntity ->
            showEpisodesUseCase(
                LoadShowEpisodes.EpisodeParams(
                    showEntity
                )
            ).onEach {
                when (it) {
                    is Resource.Loading -> onLoading(it)
                    is Resource.Failure -> onFailure(it.error)
                    is Resource.Success -> {
                        // The list is posted before the episode, so it is already set when the
                        // episode arrives. Every later Success posts the same episode again.
                        episodesLiveData.value = it.data
                        episode?.let { selected -> episodeLiveData.value = selected }
                    }
                }
            }.launchIn(viewModelScope)
            // launchIn returns at once, so show is set while the load is still running.
            show = showEntity
        }
    }

    override fun getEntity(): ShowEntity? {
        return null
    }

    /** A toggled episode's stored copy updates its row. */
    override fun onUserActionChanged(entity: EntityBase) = setSelectedEpisode(entity as EpisodeEntity)

    /** The last lookup of a selected episode; a newer one cancels it, so a late answer can't undo a toggle. */
    private var selectedLookup: Job? = null

    /**
     * The lookup asks the local loader for the episode's ids as type EPISODE, with the other two
     * fields null. Null emissions are skipped. The flow keeps posting each non-null stored copy
     * until the next call cancels it or the view model ends.
     */
    fun setSelectedEpisode(episode: EpisodeEntity) {
        selectedLookup?.cancel()
        selectedLookup = localEntityLoader(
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
