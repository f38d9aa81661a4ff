/*
 * Flow error callback that prints the failure's stack trace. It emits nothing and does not
 * rethrow.
 */
package com.domain.usecases

import kotlinx.coroutines.flow.FlowCollector

class LoadStreamErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {

    override suspend operator fun invoke(
        flow: FlowCollector<*>,
        cause: Throwable
    ) {
        cause.printStackTrace()
    }
}
