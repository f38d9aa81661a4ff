/*
 * Routes each link-check result to the view model: loading and failure go to its shared callbacks,
 * and each success is appended to checkedLinks.
 */
package com.dorroro.premiumservices.ui.viewmodels

import com.domain.network.api.realdebrid.model.UnRestrictCheckObject

import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

class CheckLinksResultHandler(private val viewModel: RDTorrentViewModel) {
    suspend operator fun invoke(result: Resource<UnRestrictCheckObject>) {
        if (result is Loading) viewModel.onLoading(result)
        if (result is Failure) viewModel.onFailure(result.error)
        if (result is Success) {
            val checked = result.data
            viewModel.checkedLinks.apply {
                val oldValue = this.value
                // Starts a new list if none was set yet; assigning value needs the main thread.
                value = oldValue?.plus(checked)?.toList() ?: listOf(checked)
            }
        }
    }
}
