package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ResolveErrorForwarder(
    private val model: StreamViewModel
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    /**
     * Same as ResolveErrorReporter: the cause goes to onFailure with no other state change.
     */
    override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        model.onFailure(cause)
    }
}
