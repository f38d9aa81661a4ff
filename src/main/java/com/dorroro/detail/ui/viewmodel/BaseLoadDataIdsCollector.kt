/*
 * Routes a Resource from an id-based load into the detail view model. Loading and Failure go to
 * its onLoading and onFailure handlers. Success posts the entity to entityResultLiveData and, when
 * the entity carries a TMDB id, starts the image, credit and recommendation loads for that id.
 */
package com.dorroro.detail.ui.viewmodel

import com.domain.usecases.LoadCredits

import com.domain.persistence.entities.EntityBase
import media.MediaType
import images.LoadImages
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

import kotlin.jvm.internal.Ref

/**
 * The media type is read through the Ref on each Success, so the loads use whatever the holder
 * contains at that moment, not at construction.
 */
class BaseLoadDataIdsCollector(private val viewModel: BaseDetailViewModel<EntityBase>, private val entityType : Ref.ObjectRef<MediaType>) {
    suspend operator fun <T> invoke(value: Resource<T>) {
        when (value) {
            is Loading -> {
                viewModel.onLoading(value)
            }
            is Failure -> {
                viewModel.onFailure(value.error)
            }
            is Success -> {
                val entity = value.data as EntityBase
                viewModel.entityResultLiveData.postValue(entity)

                // With a TMDB id known, load images, credits and recommendations
                entity.entityIds()?.tmdbid?.let {
                    it -> viewModel.loadImages(LoadImages.ImageParams(it, entityType.element))
                    viewModel.loadCredits(LoadCredits.Params(it.toInt(), entityType.element))
                    viewModel.loadRecommendations(it, entityType.element)
                }

            }
        }
    }
}
