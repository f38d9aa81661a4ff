/*
 * Flow completion callback that only logs that the stream ended, ignoring the collector and any
 * cause.
 */
package com.domain.usecases

import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LoadStreamCompletion : suspend (FlowCollector<*>, Throwable?) -> Unit {

    override suspend operator fun invoke(
        flow: FlowCollector<*>,
        cause: Throwable?
    ) {
        AppLogger.log("LoadStream End")
    }
}
