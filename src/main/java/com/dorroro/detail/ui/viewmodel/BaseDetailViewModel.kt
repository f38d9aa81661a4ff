/*
 * Holds the shared state and loading for the movie, show and episode detail screens. Construction
 * starts the loads for the entity getEntity returns: the stored copy for the user's actions, the
 * media details through type-specific collectors, and the trailers. Logo, credits, recommendations
 * and Trakt rating load when the screen asks for them. The six list actions all go through runJob,
 * which ends by reloading the stored copy so the screen shows what the database now holds.
 */
package com.dorroro.detail.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.domain.network.api.tmdb.model.Logo
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.AddToCollectionJob
import com.domain.usecases.AddToWatchlist
import com.domain.usecases.AppPreferences
import com.domain.usecases.CollectionRemoveJob
import com.domain.usecases.LoadCredits
import com.domain.usecases.LoadLogo
import com.domain.usecases.LoadMedia
import com.domain.usecases.LoadTrailer
import com.domain.usecases.TraktRatingStats
import com.domain.usecases.WatchedAddJob
import com.domain.usecases.WatchedRemoveJob
import com.domain.usecases.WatchlistRemoveJob
import com.domain.usecases.base.JobUseCase
import com.domain.usecases.local.LocalEntityLoader
import com.uwetrottmann.tmdb2.entities.Credits
import com.uwetrottmann.tmdb2.entities.Videos
import images.LoadImages
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.MediaType
import resource.Resource

/**
 * The detail screens' view model: loads the entity named by [getEntity] (its TMDB details, the
 * stored user actions, logo, credits, recommendations and videos) and runs the list changes.
 */
abstract class BaseDetailViewModel<T : EntityBase>(
    context: Context,
    appPreferences: AppPreferences,
    private val localEntityLoader: LocalEntityLoader,
    protected val mediaUseCase: LoadMedia,
    private val trailerUseCase: LoadTrailer,
    private val creditsUseCase: LoadCredits,
    loadImages: LoadImages,
    addToHistory: WatchedAddJob,
    private val addToWatchlistJob: AddToWatchlist,
    private val addToCollectionJob: AddToCollectionJob,
    private val collectionRemoveJob: CollectionRemoveJob,
    private val watchedAddJob: WatchedAddJob,
    private val watchedRemoveJob: WatchedRemoveJob,
    private val traktRatingUseCase: TraktRatingStats,
    private val logoUseCase: LoadLogo,
    val savedState: SavedStateHandle,
    private val watchlistRemoveJob: WatchlistRemoveJob
) : BaseViewModel() {

    /** The stored copy of the entity: the user's actions on it. */
    val entityLiveData = MutableLiveData<T>()

    /** The entity with its TMDB details. */
    val entityResultLiveData = MutableLiveData<T>()
    val traktRatingLiveData = MutableLiveData<TraktRatingStats.Rating>()
    /**
     * Set only from successful trailer results; loading and failure states leave it as it was.
     */
    val videos = MutableLiveData<Videos>()
    /**
     * Set by loadCredits, whose loading and failure states go to the shared handlers instead.
     */
    val credits = MutableLiveData<Credits>()
    val recommendation = MutableLiveData<List<Any>>()
    val logo = MutableLiveData<Logo>()

    /** Texts for the user. */
    val message = MutableLiveData<String?>()

    /**
     * An unchecked cast, so collectors written for BaseDetailViewModel<EntityBase> can take this
     * instance whatever T is.
     */
    @Suppress("UNCHECKED_CAST")
    private val self get() = this as BaseDetailViewModel<EntityBase>

    /**
     * Called from init, which runs in this base constructor before any subclass property is
     * initialized, so implementations may use only state the base class sets up, such as
     * savedState.
     */
    abstract fun getEntity(): T?

    /** The entity as it stands now: the stored copy once loaded, else the one the screen was opened with. */
    fun currentEntity(): T? = entityLiveData.value ?: getEntity()

    init {
        getEntity()?.let { entity ->
            refreshUserActions(entity)
            // Movies load as MOVIE, and shows and episodes load as TV; the value is wrapped in an
            // ObjectRef that is shared with the ids collector.
            val type = Ref.ObjectRef<MediaType>().apply { element = if (entity is MovieEntity) MediaType.MOVIE else MediaType.TV }
            mediaUseCase(LoadMedia.Params(entity)).onEach {
                // Episodes go to the result collector; movies and shows go to the ids collector
                // along with the type.
                if (entity is EpisodeEntity) BaseLoadDataResultCollector(self).invoke(it)
                else BaseLoadDataIdsCollector(self, type).invoke(it)
            }.launchIn(viewModelScope)
            // Videos are extra: a title without any shows no error.
            trailerUseCase(LoadTrailer.Params(entity)).onEach {
                if (it is Resource.Success) videos.value = it.data
            }.launchIn(viewModelScope)
        }
    }

    fun loadImages(params: LoadImages.ImageParams) {
        // The Long id is narrowed to Int, and only a successful, non-null logo replaces the
        // current one.
        logoUseCase(LoadLogo.Params(params.id.toInt(), params.type)).onEach {
            if (it is Resource.Success) it.data?.let { found -> logo.value = found }
        }.launchIn(viewModelScope)
    }

    fun loadCredits(params: LoadCredits.Params) {
        creditsUseCase(params).onEach {
            when (it) {
                is Resource.Loading -> onLoading(it)
                is Resource.Failure -> onFailure(it.error)
                is Resource.Success -> credits.value = it.data
            }
        }.launchIn(viewModelScope)
    }

    fun loadRecommendations(id: Long, type: MediaType) {
        viewModelScope.launch {
            // The request runs on the IO dispatcher, and its result is set back on the main thread
            // through viewModelScope; any thrown error goes to onFailure.
            runCatching { withContext(Dispatchers.IO) { mediaUseCase.recommendations(id.toInt(), type) } }
                .onSuccess { recommendation.value = it }
                .onFailure(::onFailure)
        }
    }

    fun loadTraktRating(id: String, type: MediaType) {
        traktRatingUseCase(TraktRatingStats.Params(id, type)).onEach { TraktRatingLoadCollector(self).invoke(it) }
            .launchIn(viewModelScope)
    }

    fun addToCollection(entity: EntityBase) = runJob(addToCollectionJob, entity)

    fun removeFromCollection(entity: EntityBase) = runJob(collectionRemoveJob, entity)

    fun markWatched(entity: EntityBase) = runJob(watchedAddJob, entity)

    fun markUnwatched(entity: EntityBase) = runJob(watchedRemoveJob, entity)

    fun addToWatchlist(entity: EntityBase) = runJob(addToWatchlistJob, entity)

    fun removeFromWatchlist(entity: EntityBase) = runJob(watchlistRemoveJob, entity)

    /** Makes the change in the database (and queues it for Trakt), then shows the stored result. */
    private fun runJob(job: JobUseCase, entity: EntityBase) {
        // Started and Finished are always paired and the user actions always reloaded, because
        // runCatching stops a failing job from ending the coroutine; after a failure the screen
        // still shows the database's state.
        viewModelScope.launch {
            onLoading(Resource.Loading.Started)
            // The job runs on IO and may throw; any failure is reported, not rethrown.
            runCatching { withContext(Dispatchers.IO) { job(entity) } }.onFailure(::onFailure)
            onLoading(Resource.Loading.Finished)
            onUserActionChanged(entity)
        }
    }

    /** After a list change: the stored copy of [entity] becomes the shown user actions. */
    protected open fun onUserActionChanged(entity: EntityBase) = refreshUserActions(entity)

    private fun refreshUserActions(entity: EntityBase) {
        // This when has no else, so it compiles only while these three cases cover every
        // EntityBase, and a new entity subtype needs a case here. Episodes use EPISODE here, while
        // init loads them as TV.
        val type = when (entity) {
            is MovieEntity -> MediaType.MOVIE
            is ShowEntity -> MediaType.SHOW
            is EpisodeEntity -> MediaType.EPISODE
        }
        // Each call starts another collection of the loader's flow in viewModelScope and feeds it
        // to the display collector.
        localEntityLoader(LocalEntityLoader.Request(entity.ids, type, null, null))
            .onEach { BaseLoadDataDisplayCollector(self).invoke(it) }
            .launchIn(viewModelScope)
    }
}
