/*
 * Completion step for the scrapper flow: whatever the cause, it lowers loadingCount by one and
 * stores milliseconds elapsed since startTime in loadTime.
 */
package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ScrapperErrorHandler(
    private val model: StreamViewModel,
    private val startTime: Long
) : suspend (FlowCollector<*>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable?) {
        model.loadingCount.value = model.loadingCount.value?.minus(1)
        model.loadTime.value = System.currentTimeMillis() - startTime
    }
}
