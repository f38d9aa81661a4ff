/*
 * Handles the show's stored-episode results for ShowDetailViewModel and sends loading and failure
 * states to its shared handlers.
 */
package com.dorroro.detail.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.Resource

/**
 * Takes the show's stored episode: it becomes episodeData, and the episode after it is looked up.
 */
class EpisodeDetailCollector(private val viewModel: ShowDetailViewModel, private val show: ShowEntity) {
    suspend fun invoke(value: Resource<EpisodeEntity>) {
        when (value) {
            is Resource.Loading -> viewModel.onLoading(value)
            is Resource.Failure -> viewModel.onFailure(value.error)
            is Resource.Success -> {
                // The LiveData value is set directly, so invoke must run on the main thread.
                viewModel.episodeData.value = value.data
                // The next-episode lookup runs on IO in the view model's scope, so it does not
                // hold up this collector and ends with the view model.
                viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.loadWhatNext(show, value.data) }
            }
        }
    }
}
