/*
 * Checks that invoking a BaseInteractor wraps execute in a flow that emits Loading.Started first
 * and Loading.Finished last, and turns a thrown exception into a Failure holding that same
 * exception.
 */
package com.core.domain.base

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import resource.Failure
import resource.Resource

class BaseInteractorTest {

    object NoParams : UseCaseParams

    @Test
    fun aThrowingUseCaseEmitsItsFailureBetweenTheLoadingMarks() = runBlocking {
        val problem = IllegalStateException("offline")
        val failing = object : BaseInteractor<String, NoParams>() {
            override suspend fun execute(collector: FlowCollector<Resource<String>>, params: NoParams) = throw problem
        }
        // toList would throw if the exception escaped the flow, so reaching the asserts already
        // shows it was caught.
        val emitted = failing(NoParams).toList()
        assertEquals(listOf(Resource.Loading.Started, Resource.Loading.Finished), listOf(emitted.first(), emitted.last()))
        assertSame(problem, (emitted[1] as Failure).error)
    }
}
