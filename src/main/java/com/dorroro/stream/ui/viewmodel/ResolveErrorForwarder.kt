package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.g_2

class ResolveErrorForwarder(
    private val model: StreamViewModel
) : suspend (g_2<*>, Throwable) -> Unit {
    /**
     * Same as ResolveErrorReporter: the cause goes to onError with no other state change.
     */
    override suspend fun invoke(collector: g_2<*>, cause: Throwable) {
        model.onError(cause)
    }
}
