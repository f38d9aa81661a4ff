package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.FlowCollector

class DistinctStreamCollector(
    private val downstream: FlowCollector<StreamEntity>,
    private val store: LoadStream,
) : FlowCollector<StreamEntity> {
    /**
     * Null or empty URLs count as not new; they are dropped and never recorded in the store.
     */
    override suspend fun emit(value: StreamEntity) {
        // Only streams with a resolved URL that has not been seen before are passed on
        val isNew = value.resolvedUrl
            ?.takeIf { it.isNotEmpty() }
            ?.let { store.resolvedUrls.putIfAbsent(it, true) == null }
            ?: false

        if (isNew) downstream.emit(value)
    }
}
