package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.g_2

class ScrapperErrorHandler(
    private val model: StreamViewModel,
    private val startTime: Long
) : suspend (g_2<*>, Throwable?) -> Unit {
    /**
     * Cause is never inspected, so null and non-null causes are handled the same way.
     */
    override suspend fun invoke(collector: g_2<*>, cause: Throwable?) {
        model.loadingCount.l(model.loadingCount.d()?.minus(1))
        model.loadTime.l(System.currentTimeMillis() - startTime)
    }
}
