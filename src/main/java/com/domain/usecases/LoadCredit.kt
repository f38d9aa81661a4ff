/*
 * Loads a single credit by its id from the TMDB credits service and emits it wrapped in Success,
 * or throws when no body comes back.
 */
package com.domain.usecases

import di.InstanceHolder
import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.uwetrottmann.tmdb2.entities.Credit
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import network.TmdbClient
import resource.Resource
import resource.Success

/**
 * Description: Loads credit details
 */
class LoadCredit @Inject constructor(
    private val repository: InstanceHolder<TmdbClient>,
) : BaseInteractor<Credit, LoadCredit.Params>() {

    data class Params(
        val credit_id: String,
    ) : UseCaseParams

    override suspend fun execute(
        collector: FlowCollector<Resource<Credit>>,
        params: Params,
    ) {

        // execute() makes the request synchronously, blocking the calling thread until the
        // response arrives.
        val response = repository.instance.creditsService()
            .credit(params.credit_id)
            .execute()

        // Retrofit gives a null body for non-2xx responses, so those responses fail here.
        val credit = response?.body() ?: throw Throwable("Credit not found")

        collector.emit(Success(credit))
    }
}
