/*
 * Sets each non-null value, cast to EntityBase, on the view model's entityLiveData; null values
 * are ignored.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.persistence.entities.EntityBase

class BaseLoadDataDisplayCollector(private val viewModel: BaseDetailViewModel<EntityBase>)  {
    suspend operator fun<T> invoke(value:  T?) {
        value?.let {
            viewModel.entityLiveData.value = value as EntityBase
        }
    }
}
