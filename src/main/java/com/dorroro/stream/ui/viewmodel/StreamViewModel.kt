package com.dorroro.stream.ui.viewmodel

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.k_2
import androidx.lifecycle.g0_2
import androidx.lifecycle.z_2
import base.BaseViewModel
import bh.c_2
import com.domain.api.ProviderManager
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.ProviderEntity
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.DeleteStreamCollector
import com.domain.usecases.LoadStreamProducer
import com.domain.usecases.RepositoryStreamFlow
import com.domain.usecases.StoreStreamCollector
import com.domain.usecases.StreamCompletionAction
import com.domain.usecases.StreamErrorAction
import com.domain.usecases.StreamRepository
import com.domain.usecases.stream.resolver.premium.PremiumLinkResolver
import com.domain.usecases.stream.resolver.premium.PremiumStreamProvider
import com.domain.usecases.stream.resolver.premium.PremiumStreamResolver
import com.dorroro.ads.AdFormat
import com.dorroro.ads.AdManager
import com.dorroro.ads.AdRequest
import flows.FlowOperators
import kotlin.collections.q_2
import kotlinx.coroutines.flow.m0_2
import kotlinx.coroutines.flow.t_2
import livedata.SingleLiveEvent
import com.domain.persistence.entities.EntityBase

/**
 * Which branch runs in init depends on whether both entity and provider, only the entity, or no
 * entity came in through the saved state.
 */
class StreamViewModel(
    mvDatabase: MVDatabase,
    providerManager: ProviderManager,
    streamRepository: StreamRepository,
    val premiumResolver: PremiumStreamResolver,
    val premiumLinkResolver: PremiumLinkResolver,
    premiumStreams: PremiumStreamProvider,
    adManager: AdManager,
    savedStateHandle: g0_2, context: Context
) : BaseViewModel() {
    val streamList = z_2<List<StreamEntity>>()
    val resolvedStream = SingleLiveEvent<StreamEntity>()
    val loadTime = z_2<Long>()

    val entityState = z_2<EntityBase>()

    init {
        // Adds every stream reported by the provider scrapper to the list
        val streamScrapperObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            // Each reported URI becomes a new entity. Nothing here drops a second report of the
            // same URI.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                val stream = StreamEntity("$uri").apply {
                    id = c_2.c.a().nextLong()
                }
                // Same merge as in ScrapperResultCollector, so both ways of finding streams feed
                // one list.
                streamList.l(streamList.d()?.let { q_2.j2(q_2.W1(stream, it)) } ?: k_2.M0(stream))
            }
        }

        // A value of another type under either key throws ClassCastException here; only a missing
        // or null value reaches the branches below as null.
        val arguments = savedStateHandle.a["entity"] as EntityBase?
        val provider = savedStateHandle.a["provider"] as ProviderEntity?
        if (provider != null && arguments != null) {
            // In this branch streams arrive only through the observer, and loadingCount and
            // loadTime are never changed.
            providerManager.requestLoad(context, k_2.o0(this), streamScrapperObserver, provider, arguments)
            entityState.l(arguments)
        } else if (arguments != null) {
            val startTime = System.currentTimeMillis()
            // Paired with the decrement in ScrapperErrorHandler. Because of the safe call, a count
            // with no value stays without one instead of becoming 1.
            loadingCount.l(loadingCount.d()?.plus(1))
            // Cleared before loading so this run starts without cached entries from an earlier
            // one.
            streamRepository.streamCache.clear()

            // Loads the streams, stores them and removes the stale ones
            val parallelism = streamRepository.parallelism
            // Both stages use the same parallelism. Loaded streams are stored first, then
            // RepositoryStreamFlow's output goes through the delete collector.
            val storedFlow = FlowOperators.transformConcurrently(
                FlowOperators.buildFlow(LoadStreamProducer(streamRepository, arguments)),
                parallelism,
                StoreStreamCollector(streamRepository)
            )
            val streamsFlow = FlowOperators.transformConcurrently(
                RepositoryStreamFlow(storedFlow, streamRepository),
                parallelism,
                DeleteStreamCollector(streamRepository)
            )
            val handledFlow = t_2(
                kotlinx.coroutines.flow.q_2(streamsFlow, StreamCompletionAction()),
                StreamErrorAction()
            )
            // The result collector and the error handler share startTime, so both report time
            // elapsed since this load began.
            FlowOperators.launchIn(
                kotlinx.coroutines.flow.q_2(
                    m0_2(ScrapperResultCollector(this, startTime), handledFlow),
                    ScrapperErrorHandler(this, startTime)
                ),
                k_2.o0(this)
            )
            entityState.l(arguments)
        } else {
            // Reached whenever no entity was passed, even if a provider was.
            errorState.l(Throwable("something was wrong"))
        }
        // Runs in every branch, including the error one.
        adManager.loadAds(AdRequest(AdFormat.INTERSTITIAL))
    }
}
