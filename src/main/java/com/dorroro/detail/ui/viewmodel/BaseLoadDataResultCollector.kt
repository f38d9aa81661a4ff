/*
 * Routes a Resource into the detail view model: Loading and Failure go to its onLoading and
 * onFailure handlers, and Success sets the data, cast to EntityBase, directly on
 * entityResultLiveData, so Success must arrive on the main thread.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.EntityBase
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class BaseLoadDataResultCollector(private val viewModel: BaseDetailViewModel<EntityBase>) {
    suspend operator fun<T> invoke(value: Resource<T>) {
        when (value) {
            is Loading -> {
                viewModel.onLoading(value)
            }
            is Failure -> {
                viewModel.onFailure(value.error)
            }
            is Success -> {
                val entity = value.data as EntityBase
                viewModel.entityResultLiveData.value = entity

            }
        }
    }
}
