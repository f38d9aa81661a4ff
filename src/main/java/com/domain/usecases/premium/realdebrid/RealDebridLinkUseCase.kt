/*
 * Two interactors share one helper: the class unrestricts, and check is a separate BaseInteractor
 * for the check endpoint that takes the same Params. Both run their Retrofit call synchronously
 * through bodyOf and emit one Success. Any failure throws HttpException, which is left to the
 * interactor's error handling.
 */
package com.domain.usecases.premium.realdebrid

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.network.api.realdebrid.model.UnRestrictObject
import kotlinx.coroutines.flow.FlowCollector
import repository.RealDebridApi
import resource.Resource
import resource.Success
import retrofit2.Call
import retrofit2.HttpException

/**
 * Unrestricts a hoster link of the Real-Debrid account into a direct address; [check] first tells
 * what the link holds.
 */
class RealDebridLinkUseCase @javax.inject.Inject constructor(private val api: RealDebridApi) :
    BaseInteractor<UnRestrictObject, RealDebridLinkUseCase.Params>() {

    data class Params(val link: String) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<UnRestrictObject>>, params: Params) {
        collector.emit(Success(bodyOf(api.service.unrestrictLink(params.link))))
    }

    /** The file name, size and host of a link, without unrestricting it. */
    val check = object : BaseInteractor<UnRestrictCheckObject, Params>() {
        // check captures the outer api, so it goes through the same account as unrestricting.
        override suspend fun execute(collector: FlowCollector<Resource<UnRestrictCheckObject>>, params: Params) {
            collector.emit(Success(bodyOf(api.service.checkLink(params.link))))
        }
    }

    private fun <T> bodyOf(call: Call<T>): T {
        val response = call.execute()
        // A successful status with a null body also throws, so Success never carries null.
        return response.body()?.takeIf { response.isSuccessful } ?: throw HttpException(response)
    }
}
