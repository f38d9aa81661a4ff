/*
 * Routes each Resource from the subtitle download flow to the view model: Loading and Failure go
 * to its handlers, and Success data, taken as a stream/response pair, is tagged with the language
 * code and published to downloadResult.
 */
package com.dorroro.stream.ui.viewmodel

import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.persistence.entities.StreamEntity
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class SubtitleDownloadHandler(
    private val model: SubtitleViewModel,
    private val languageCode: String
) : suspend (Resource<*>) -> Unit {
    override suspend fun invoke(resource: Resource<*>) {
        if (resource is Loading) model.onLoading(resource)
        if (resource is Failure) model.onFailure(resource.error)
        if (resource is Success<*>) {
            @Suppress("UNCHECKED_CAST")
            val result = resource.data as Pair<StreamEntity, DownloadResponse>
            // The code comes from downloadFile, which passes an empty string when the caller had
            // none.
            result.second?.languageCode = languageCode
            model.downloadResult.value = result
        }
    }
}
