/*
 * Saves the stream through LoadStream and only then emits it, so a collector only gets streams
 * that were stored first. Being a suspend FlowCollector lambda, it can be handed straight to a
 * flow builder.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * The body of a one-stream flow: stores the stream in the search, then emits it.
 */
class StoreStreamEntityCoroutine(
    private val entity: StreamEntity,
    private val repository: LoadStream,
) : suspend FlowCollector<StreamEntity>.() -> Unit {
    override suspend fun invoke(collector: FlowCollector<StreamEntity>) {
        repository.store(entity)
        collector.emit(entity)
    }
}
