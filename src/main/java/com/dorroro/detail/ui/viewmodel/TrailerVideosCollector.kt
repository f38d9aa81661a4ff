package com.dorroro.detail.ui.viewmodel

import com.uwetrottmann.tmdb2.entities.Videos
import resource.Resource

fun VideosViewModel.onTrailerVideosResource(it: Resource<*>) {
    if (it is Resource.Loading) handleLoading(it)
    if (it is Resource.Failure) handleFailure(it.throwable)
    if (it is Resource.Success<*>) {
        // Success data must be Videos; another type throws ClassCastException here.
        val data = it.data as Videos
        videos.j(data)
    }
}
