/*
 * Routes each update-check Resource to the view model: loading and failure states go to its
 * handlers, and success stores the update data for observers.
 */
package com.dorroro.appupdate

import com.domain.usecases.app.UpdateData
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class CheckNewVersionCollector(private val model: AppUpdateViewModel) {
    suspend fun emit(value: Resource<UpdateData>) {
        if (value is Loading) model.onLoading(value)
        if (value is Failure) model.onFailure(value.error)
        if (value is Success) model.updateData.value = value.data
    }

}
