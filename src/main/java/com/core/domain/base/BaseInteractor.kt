/*
 * Wraps a subclass's execute step in a flow that emits Loading.Started, then whatever execute
 * emits, then Loading.Finished, all on the IO dispatcher. A throwable from execute is emitted as a
 * Failure before Finished.
 */
package com.core.domain.base

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import resource.Failure
import resource.Resource

abstract class BaseInteractor<T, in P: UseCaseParams> {

    @Throws(IOException::class)
    abstract suspend fun execute(collector: FlowCollector<Resource<T>>, params: P)

    operator fun invoke(params: P): Flow<Resource<T>> = flow {
        emit(Resource.Loading.Started)
        try {
            execute(this, params)
        } catch (exception: Throwable) {
            emit(Failure(exception))
        }
        emit(Resource.Loading.Finished)
    }.flowOn(Dispatchers.IO)

}
