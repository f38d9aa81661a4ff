/*
 * Lifecycle-aware collection helpers. Each launches in the owner's lifecycleScope and uses
 * repeatOnLifecycle, which cancels collection when the owner drops below STARTED and starts a
 * fresh collect when it is started again. A cold flow therefore restarts from its beginning.
 * Cancelling the returned Job stops collection for good, and so does destruction of the owner.
 */
package com.dorroro.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Collects the flow while [owner] is started. */
fun <T> Flow<T>.collectIn(owner: LifecycleOwner, action: suspend (T) -> Unit): Job =
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collect { action(it) } }
    }

/** Collects the flow while [owner] is started; a new value cancels the action still running. */
fun <T> Flow<T>.collectLatestIn(owner: LifecycleOwner, action: suspend (T) -> Unit): Job =
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collectLatest { action(it) } }
    }
