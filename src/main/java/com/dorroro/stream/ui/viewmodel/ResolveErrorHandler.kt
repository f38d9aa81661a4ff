package com.dorroro.stream.ui.viewmodel

import kotlinx.coroutines.flow.g_2

class ResolveErrorHandler(
    private val model: StreamViewModel
) : suspend (g_2<*>, Throwable?) -> Unit {
    /**
     * Only decrements loadingCount. The cause is neither reported nor checked.
     */
    override suspend fun invoke(collector: g_2<*>, cause: Throwable?) {
        model.loadingCount.l(model.loadingCount.d()?.minus(1))
    }
}
