/*
 * Thin wrappers over the lifecycle scope and flow collection calls.
 */
package flows

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * The coroutine helpers the screens call by name.
 */
object CoroutineScopes {
    fun lifecycleScope(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope

    /**
     * Cancels a still-running action when the next value arrives, unlike collectFlow, which
     * finishes each action before taking the next value.
     */
    suspend fun <T> collectLatest(flow: Flow<T>, action: suspend (T) -> Unit) = flow.collectLatest(action)

    suspend fun <T> collectFlow(flow: Flow<T>, action: suspend (T) -> Unit) = flow.collect { action(it) }
}
