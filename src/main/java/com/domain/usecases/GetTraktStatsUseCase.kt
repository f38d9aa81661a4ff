/*
 * Fetches the signed-in user's Trakt stats with one blocking request and emits them.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.usecases.trakt.TraktSource
import com.domain.usecases.trakt.TraktUserStats
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.Success
import retrofit2.HttpException

/**
 * The signed-in Trakt user's stats, for the home screen's stats panel.
 */
class GetTraktStatsUseCase @Inject constructor(private val traktSource: TraktSource) :
    BaseInteractor<TraktUserStats?, GetTraktStatsUseCase.StatsParams>() {

    class StatsParams : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<TraktUserStats?>>, params: StatsParams) {
        val response = traktSource.api.users().stats("me").execute()
        // A non-success status, such as 401 without a valid session, throws HttpException. A
        // success with an empty body emits Success(null), which is why the result type is
        // nullable.
        if (!response.isSuccessful) throw HttpException(response)
        collector.emit(Success(response.body()))
    }
}
