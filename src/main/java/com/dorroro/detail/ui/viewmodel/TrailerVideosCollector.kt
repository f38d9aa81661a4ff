/*
 * Forwards a videos Resource to the loading or failure handlers, or posts the Videos payload on
 * success.
 */
package com.dorroro.detail.ui.viewmodel

import com.uwetrottmann.tmdb2.entities.Videos
import resource.Resource

fun VideosViewModel.onTrailerVideosResource(it: Resource<*>) {
    if (it is Resource.Loading) onLoading(it)
    if (it is Resource.Failure) onFailure(it.error)
    if (it is Resource.Success<*>) {
        val data = it.data as Videos
        videos.postValue(data)
    }
}
