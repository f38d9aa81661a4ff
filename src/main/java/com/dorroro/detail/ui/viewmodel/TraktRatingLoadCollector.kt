/*
 * Routes a Resource from the rating load into the detail view model: Loading and Failure go to its
 * onLoading and onFailure handlers, and a non-null Success result, cast to
 * TraktRatingStats.Rating, is set on traktRatingLiveData, while a null one leaves the previous
 * rating.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.usecases.TraktRatingStats

import com.domain.persistence.entities.EntityBase
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class TraktRatingLoadCollector( private val viewModel: BaseDetailViewModel<EntityBase>) {
    suspend operator fun <T> invoke(value: Resource<T>) {
        when (value) {
            is Loading -> {
                viewModel.onLoading(value)
            }
            is Failure -> {
                viewModel.onFailure(value.error)
            }
            is Success -> {
                val ratingDetails = value.data as TraktRatingStats.Rating?
                ratingDetails?.let { viewModel.traktRatingLiveData.value = it }
            }
        }
    }
}
