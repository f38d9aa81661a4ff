package com.dorroro.detail.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import base.BaseViewModel
import com.domain.usecases.LoadTrailer
import com.uwetrottmann.tmdb2.entities.Videos

/**
 * The videos field has no value until something sets it.
 */
class VideosViewModel(val videosSource : LoadTrailer) : BaseViewModel() {
    val videos = MutableLiveData<Videos>()
}
