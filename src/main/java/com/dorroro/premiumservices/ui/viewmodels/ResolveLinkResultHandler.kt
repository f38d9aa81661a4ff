/*
 * Routes link-resolution results to the view model: loading and failure go to its shared
 * callbacks, and success goes to resolvedLink.
 */
package com.dorroro.premiumservices.ui.viewmodels

import com.domain.network.api.realdebrid.model.UnRestrictObject

import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class ResolveLinkResultHandler(private val viewModel: RDTorrentViewModel) {
    suspend operator fun invoke(result: Resource<UnRestrictObject>) {
        if (result is Loading) viewModel.onLoading(result)
        if (result is Failure) viewModel.onFailure(result.error)
        if (result is Success) {
            val link = result.data
            // postValue delivers on the main thread later, so it works from any thread.
            viewModel.resolvedLink.postValue(link)
        }
    }
}
