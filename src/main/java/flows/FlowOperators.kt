/*
 * Wraps flow operators: merging per-value sub-flows with a limit on how many run at once, turning
 * a stream producer into a flow, and starting collection in a scope. buildFlow's channelFlow
 * closes only after producer.produce returns and every coroutine it launched in that scope
 * completes, and it drops the nulls that are sent.
 */
package flows

import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.LoadStreamProducer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.launchIn

/**
 * The flow steps the stream and subtitle screens chain.
 */
object FlowOperators {
    /** Runs [transform] on up to [concurrency] values at once and merges what they emit. */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    fun <T, R> transformConcurrently(flow: Flow<T>, concurrency: Int, transform: suspend (T) -> Flow<R>): Flow<R> =
        flow.flatMapMerge(concurrency, transform)

    /** The streams [producer]'s scrapers send; it ends when every scraper has finished. */
    fun buildFlow(producer: LoadStreamProducer): Flow<StreamEntity> =
        channelFlow<StreamEntity?> { producer.produce(this) }.filterNotNull()

    /**
     * The returned Job stops collection when cancelled, as does cancelling the scope.
     */
    fun <T> launchIn(flow: Flow<T>, scope: CoroutineScope): Job = flow.launchIn(scope)
}
