/*
 * Lowers the view model's loadingCount by one and ignores the cause; a null count stays null.
 */
package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ResolveErrorHandler(
    private val model: StreamViewModel
) : suspend (FlowCollector<*>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable?) {
        model.loadingCount.value = model.loadingCount.value?.minus(1)
    }
}
