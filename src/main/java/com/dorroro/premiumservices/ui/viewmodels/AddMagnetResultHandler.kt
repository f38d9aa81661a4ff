package com.dorroro.premiumservices.ui.viewmodels

import com.domain.persistence.entities.StreamEntity

import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

/**
 * Sends Loading and Failure results to the shared callbacks of RDTorrentViewModel, and the added
 * stream to its addedTorrent.
 */
class AddMagnetResultHandler(private val viewModel: RDTorrentViewModel) {
    suspend operator fun invoke(result: Resource<StreamEntity>) {
        if (result is Loading) viewModel.onLoading(result)
        if (result is Failure) viewModel.onFailure(result.error)
        if (result is Success) {
            viewModel.addedTorrent.postValue(result.data)
        }
    }
}
