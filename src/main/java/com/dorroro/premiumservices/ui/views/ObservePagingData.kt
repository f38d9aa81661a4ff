package com.dorroro.premiumservices.ui.views

import kotlinx.coroutines.flow.collectLatest

// Submits the latest paging data of the view model to the adapter
suspend fun observePagingData(fragment: RDDownloadedFragment) {

    // Suspends until the calling scope is cancelled, and each new value cancels the previous
    // submit.
    fragment.viewModel.pagingData.collectLatest { pagingData ->
        fragment.adapter.submitData(pagingData)
    }
}
