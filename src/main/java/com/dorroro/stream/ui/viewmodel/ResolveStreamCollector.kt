/*
 * Publishes each received stream to the view model's resolvedStream, replacing any previous value.
 */
package com.dorroro.stream.ui.viewmodel

import com.domain.persistence.entities.StreamEntity

class ResolveStreamCollector(
    private val model: StreamViewModel
) : suspend (StreamEntity) -> Unit {
    override suspend fun invoke(stream: StreamEntity) {
        model.resolvedStream.value = stream
    }
}
