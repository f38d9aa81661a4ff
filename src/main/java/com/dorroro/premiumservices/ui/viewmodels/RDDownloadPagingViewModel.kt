package com.dorroro.premiumservices.ui.viewmodels

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn

import base.BaseViewModel

import com.dorroro.premiumservices.paging.realdebrid.downloaded.RDDownloadPagingSource

class RDDownloadPagingViewModel(
    RDDownloadPagingSource: RDDownloadPagingSource,
    pagingConfig: PagingConfig
) :
    BaseViewModel() {
    /**
     * cachedIn keeps loaded pages in viewModelScope, so collectors after a configuration change
     * reuse them instead of reloading.
     */
    val pagingData = Pager(config = pagingConfig, pagingSourceFactory = { RDDownloadPagingSource })
        .flow.cachedIn(viewModelScope)
}
