/*
 * Routes a Resource into CastDetailViewModel: Loading and Failure go to its onLoading and
 * onFailure handlers, and Success wraps each EntityBase of the list in a CastMediaItem, keeping
 * the order, and sets the result on castListLiveData.
 */
package com.dorroro.detail.ui.viewmodel

import cast.CastMediaItem
import com.domain.persistence.entities.EntityBase
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class KnownForMediaLoadCollector(private val model: CastDetailViewModel) {
    suspend operator fun <T> invoke(value: Resource<T>) {
        when (value) {
            is Loading -> {
                model.onLoading(value)
            }
            is Failure -> {
                model.onFailure(value.error)
            }
            is Success -> {
                val credits = value.data as List<EntityBase>
                model.castListLiveData.value = credits.map { CastMediaItem(it) }
            }
        }
    }
}
