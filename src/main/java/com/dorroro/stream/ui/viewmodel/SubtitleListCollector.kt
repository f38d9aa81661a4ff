/*
 * Routes each state of a subtitle search into SubtitleViewModel.
 */
package com.dorroro.stream.ui.viewmodel

import com.domain.network.api.openSubtitle.models.Data
import com.domain.persistence.entities.StreamEntity
import resource.Resource

/**
 * Puts the subtitles found for [stream] in the view model's list, and its progress and failure in
 * the view model's count and error.
 */
class SubtitleListCollector(
    private val model: SubtitleViewModel,
    private val stream: StreamEntity
) : suspend (Resource<List<Data>>) -> Unit {
    /**
     * Loading and failure go to the view model's handlers. A success stores the list paired with
     * the stream it was searched for, so the subtitles stay matched to their stream.
     */
    override suspend fun invoke(resource: Resource<List<Data>>) {
        when (resource) {
            is Resource.Loading -> model.onLoading(resource)
            is Resource.Failure -> model.onFailure(resource.error)
            is Resource.Success -> model.subtitleList.value = Pair(stream, resource.data)
        }
    }
}
