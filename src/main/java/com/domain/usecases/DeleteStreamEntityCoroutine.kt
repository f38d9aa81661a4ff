/*
 * Runs as a flow body that passes a stream on only when its size flow emits it, and removes the
 * stream from the search's cache otherwise.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * The body of a one-stream flow: emits the stream if its size check passes (FileSizeFlow),
 * otherwise deletes it from the search's stored streams.
 */
class DeleteStreamEntityCoroutine(
    private val entity: StreamEntity,
    private val repository: LoadStream,
) : suspend FlowCollector<StreamEntity>.() -> Unit {
    override suspend fun invoke(collector: FlowCollector<StreamEntity>) {
        var kept = false
        FileSizeFlow(entity, repository).loadFileSize().collect {
            kept = true
            collector.emit(it)
        }
        // kept stays false only when the size flow finished without emitting, so only then is the
        // stream deleted.
        if (!kept) repository.delete(entity)
    }
}
