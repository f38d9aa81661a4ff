/*
 * Sets the view model's resolvedStream to each received stream, exactly as ResolveStreamCollector
 * does.
 */
package com.dorroro.stream.ui.viewmodel

import com.domain.persistence.entities.StreamEntity

class ResolveStreamEmitter(
    private val model: StreamViewModel
) : suspend (StreamEntity) -> Unit {
    override suspend fun invoke(stream: StreamEntity) {
        model.resolvedStream.value = stream
    }
}
