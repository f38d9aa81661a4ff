package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ResolveErrorReporter(
    private val model: StreamViewModel
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    /**
     * Forwards the non-null cause to onFailure. loadingCount is left unchanged.
     */
    override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        model.onFailure(cause)
    }
}
