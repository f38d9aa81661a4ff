package com.dorroro.stream.ui.viewmodel

import androidx.activity.k_2
import com.domain.persistence.entities.StreamEntity
import kotlin.collections.q_2
import logging.AppLogger

class ScrapperResultCollector(
    private val model: StreamViewModel,
    private val startTime: Long
) : suspend (StreamEntity) -> Unit {
    /**
     * Adds each loaded stream to streamList and records elapsed time. For example, start 1000 and
     * now 3500 gives 2500 ms.
     */
    override suspend fun invoke(stream: StreamEntity) {
        AppLogger.log(stream.resolvedUrl)
        model.streamList.l(model.streamList.d()?.let { q_2.j2(q_2.W1(stream, it)) } ?: k_2.M0(stream))
        model.loadTime.l(System.currentTimeMillis() - startTime)
    }
}
