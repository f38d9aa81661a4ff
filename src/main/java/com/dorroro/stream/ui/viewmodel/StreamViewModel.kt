/*
 * Loads the streams for the entity held in saved state and exposes them as LiveData. With a
 * provider, providerManager does the loading and each stream arrives through a ContentObserver
 * callback. Without one, a repository flow pipeline runs in viewModelScope, and
 * ScrapperResultCollector and ScrapperErrorHandler update streamList, loadTime and loadingCount.
 * Picking a stream goes through onResolveStream and onResolveComplete.
 */
package com.dorroro.stream.ui.viewmodel

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import com.domain.api.ProviderManager
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.ProviderEntity
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.DeleteStreamCollector
import com.domain.usecases.LoadStreamProducer
import com.domain.usecases.DistinctStreamFlow as RepositoryStreamFlow
import com.domain.usecases.StoreStreamCollector
import com.domain.usecases.LoadStreamCompletion as StreamCompletionAction
import com.domain.usecases.LoadStreamErrorHandler as StreamErrorAction
import com.domain.usecases.LoadStream as StreamRepository
import com.domain.usecases.stream.resolver.premium.PremiumizeResolver
import com.domain.usecases.stream.resolver.premium.PremiumStreamProvider
import com.domain.usecases.stream.resolver.premium.RealDebridResolver
import com.dorroro.ads.AdFormat
import com.dorroro.ads.AdManager
import com.dorroro.ads.AdRequest
import flows.FlowOperators
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import livedata.SingleLiveEvent
import logging.AppLogger
import com.domain.persistence.entities.EntityBase

@HiltViewModel
class StreamViewModel @Inject constructor(
    mvDatabase: MVDatabase,
    providerManager: ProviderManager,
    streamRepository: StreamRepository,
    val premiumResolver: RealDebridResolver,
    val premiumLinkResolver: PremiumizeResolver,
    premiumStreams: PremiumStreamProvider,
    adManager: AdManager,
    savedStateHandle: SavedStateHandle, @ApplicationContext context: Context
) : BaseViewModel() {
    /**
     * Null until the first stream arrives; each addition assigns a new list, so observers get a
     * new instance every time.
     */
    val streamList = MutableLiveData<MutableList<StreamEntity>>()
    val resolvedStream = SingleLiveEvent<StreamEntity>()
    /**
     * Milliseconds since the repository load began, refreshed on each result and again at
     * completion.
     */
    val loadTime = MutableLiveData<Long>()

    val entityState = MutableLiveData<EntityBase>()

    init {
        // Adds every stream reported by the provider scrapper to the list
        val streamScrapperObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            // Runs on the main thread because of the main-looper Handler, which lets it assign
            // LiveData values directly.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // A null uri becomes the text "null" through the string template, and the id is
                // random, not derived from the uri.
                val stream = StreamEntity("$uri").apply {
                    id = Random.nextLong()
                }
                streamList.value = streamList.value?.let { (it + stream).toMutableList() } ?: mutableListOf(stream)
            }
        }
        // Unregisters the observer when the view model is cleared.
        addCloseable { context.contentResolver.unregisterContentObserver(streamScrapperObserver) }

        // A null value passes the cast, but a stored value of another type throws
        // ClassCastException.
        val entity = savedStateHandle.get<Any>("entity") as EntityBase?
        val provider = savedStateHandle.get<Any>("provider") as ProviderEntity?
        if (provider != null && entity != null) {
            // In this branch loadingCount is not raised, and streams reach streamList only through
            // the observer.
            providerManager.requestLoad(context, viewModelScope, streamScrapperObserver, provider, entity)
            entityState.value = entity
        } else if (entity != null) {
            // One start time is shared by the per-result collector and the completion handler, so
            // both report time since the same start.
            val startTime = System.currentTimeMillis()
            // If the count is null it stays null.
            loadingCount.value = loadingCount.value?.plus(1)
            // Emptied before the new load so streams cached by an earlier load are dropped.
            streamRepository.streamCache.clear()

            // Loads the streams, stores them and removes the stale ones
            val parallelism = streamRepository.parallelism
            // Each loaded stream is stored, with up to parallelism items in flight.
            val storedFlow = FlowOperators.transformConcurrently(
                FlowOperators.buildFlow(LoadStreamProducer(streamRepository, entity)),
                parallelism,
                StoreStreamCollector(streamRepository)
            )
            // The stored streams then go through RepositoryStreamFlow and DeleteStreamCollector
            // with the same parallelism.
            val streamsFlow = FlowOperators.transformConcurrently(
                RepositoryStreamFlow(storedFlow, streamRepository),
                parallelism,
                DeleteStreamCollector(streamRepository)
            )
            // catch handles only exceptions thrown upstream of it, so failures in the view model's
            // onEach below are not caught here.
            val handledFlow = streamsFlow
                .onCompletion(StreamCompletionAction())
                .catch(StreamErrorAction())
            // The last onCompletion also runs on failure or when viewModelScope is cancelled, so
            // the count raised above is always lowered.
            FlowOperators.launchIn(
                handledFlow
                    .onEach(ScrapperResultCollector(this, startTime))
                    .onCompletion(ScrapperErrorHandler(this, startTime)),
                viewModelScope
            )
            entityState.value = entity
        } else {
            // Neither saved-state key held an entity, so nothing loads.
            error.value = Throwable("something was wrong")
        }
        // Requested in every branch, including the error one.
        adManager.loadAds(AdRequest(AdFormat.INTERSTITIAL))
    }

    /** A premium stream began resolving; the screen raised the count when it was picked. */
    fun onResolveStart() = AppLogger.logger("resolving stream")

    fun onResolveStream(stream: StreamEntity) {
        resolvedStream.value = stream
    }

    /** Lowers the count raised for the pick; a failure is reported by the screen's catch. */
    fun onResolveComplete(cause: Throwable?) {
        // The cause is ignored, and a null count stays null.
        loadingCount.value = loadingCount.value?.minus(1)
    }
}
