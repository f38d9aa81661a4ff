/*
 * For each scraped stream, logs its resolved URL, appends it to streamList as a fresh list, and
 * sets loadTime to elapsed milliseconds, e.g. startTime 1000 and now 3500 give 2500.
 */
package com.dorroro.stream.ui.viewmodel

import com.domain.persistence.entities.StreamEntity
import logging.AppLogger

class ScrapperResultCollector(
    private val model: StreamViewModel,
    private val startTime: Long
) : suspend (StreamEntity) -> Unit {
    override suspend fun invoke(stream: StreamEntity) {
        AppLogger.log(stream.resolvedUrl)
        model.streamList.value = model.streamList.value?.let { (it + stream).toMutableList() } ?: mutableListOf(stream)
        model.loadTime.value = System.currentTimeMillis() - startTime
    }
}
