/*
 * Hilt-injected view model that loads trailer videos for an entity through LoadTrailer and exposes
 * them as a videos LiveData.
 */
package com.dorroro.detail.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel
import com.domain.usecases.LoadTrailer
import com.domain.persistence.entities.EntityBase
import com.uwetrottmann.tmdb2.entities.Videos
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class VideosViewModel @Inject constructor(val videosSource : LoadTrailer) : BaseViewModel() {
    val videos = MutableLiveData<Videos>()

    /**
     * Each call launches its own collection in viewModelScope, which ends when the view model is
     * cleared; every Resource is passed to onTrailerVideosResource.
     */
    fun loadTrailer(entity: EntityBase) {
        videosSource(LoadTrailer.Params(entity)).onEach { onTrailerVideosResource(it) }.launchIn(viewModelScope)
    }
}
