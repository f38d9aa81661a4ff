/*
 * Passes each paging data value from the view model's pagingData to the fragment's adapter via
 * submitData, with CoroutineScopes.collectFlow doing the collecting.
 */
package com.dorroro.premiumservices.ui.views

import com.dorroro.premiumservices.ui.viewmodels.RDTorrentPagingViewModel
import flows.CoroutineScopes

class RDTorrentPagingStateCollector(private val fragment: RDTorrentFragment) {
    suspend fun observe(){
        CoroutineScopes.collectFlow(
            fragment.pagingViewModel.pagingData,
            action = { fragment.adapter.submitData(it) }
        )
    }
}
