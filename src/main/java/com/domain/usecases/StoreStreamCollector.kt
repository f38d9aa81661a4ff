/*
 * A suspend function from a StreamEntity to a Flow built on StoreStreamEntityCoroutine; nothing
 * runs until the flow is collected.
 */
package com.domain.usecases

import com.domain.persistence.entities.StreamEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class StoreStreamCollector(private val repository: LoadStream) : suspend (StreamEntity) -> Flow<StreamEntity> {

    override suspend operator fun invoke(entity: StreamEntity) =
        flow(StoreStreamEntityCoroutine(entity, repository))
}
