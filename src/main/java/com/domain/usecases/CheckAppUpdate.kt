/*
 * Asks the AppUpdateSource for update data and emits it once as a Success on the interactor's
 * collector. When the source returns null, execute throws instead, so nothing is emitted.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.MVDatabase
import com.domain.usecases.app.AppUpdateSource
import com.domain.usecases.app.UpdateData
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.Success
import javax.inject.Inject

class CheckAppUpdate @Inject constructor(
    private val updateSource: AppUpdateSource,
    mvDatabase: MVDatabase,
) : BaseInteractor<UpdateData, CheckAppUpdate.Params>() {

    override suspend fun execute(collector: FlowCollector<Resource<UpdateData>>, params: Params) {
        val data = updateSource.fetchUpdate() ?: throw Throwable("No update found")
        collector.emit(Success(data))
    }

    data class Params(
        val version: Int = 12101
    ) : UseCaseParams
}
