/*
 * Routes a Resource into CastDetailViewModel: Loading and Failure go to its onLoading and
 * onFailure handlers, and Success stores the data as a nullable Credit in creditLiveData, so a
 * null result is stored as null.
 */
package com.dorroro.detail.ui.viewmodel

import com.uwetrottmann.tmdb2.entities.Credit

import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class CreditDetailLoadCollector( private val model: CastDetailViewModel) {
    suspend operator fun <T> invoke(value: Resource<T>) {
        when (value) {
            is Loading -> {
                model.onLoading(value)
            }
            is Failure -> {
                model.onFailure(value.error)
            }
            is Success -> {
                val credit = value.data as Credit?
                model.creditLiveData.value = credit
            }
        }
    }
}
