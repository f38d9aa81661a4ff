package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.flow

class DeleteStreamCollector(private val repository: LoadStream) {

    /**
     * Builds a cold flow; deletion happens on each collection, not here.
     */
    suspend operator fun invoke(entity: StreamEntity) =
        flow(DeleteStreamEntityCoroutine(entity, repository))
}
