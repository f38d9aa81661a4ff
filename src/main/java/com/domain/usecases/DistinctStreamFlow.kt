/*
 * Wraps a stream flow so that collecting it forwards only entries whose resolved URL is non-empty
 * and not yet recorded in the shared store.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DistinctStreamFlow(
    private val source: Flow<StreamEntity>,
    private val store: LoadStream,
) : Flow<StreamEntity> {
    override suspend fun collect(collector: FlowCollector<StreamEntity>) {
        source.collect(
            DistinctStreamCollector(collector, store)
        )
    }
}
