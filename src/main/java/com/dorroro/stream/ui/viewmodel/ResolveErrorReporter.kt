package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.g_2

class ResolveErrorReporter(
    private val model: StreamViewModel
) : suspend (g_2<*>, Throwable) -> Unit {
    /**
     * Forwards the non-null cause to onError. loadingCount is left unchanged.
     */
    override suspend fun invoke(collector: g_2<*>, cause: Throwable) {
        model.onError(cause)
    }
}
