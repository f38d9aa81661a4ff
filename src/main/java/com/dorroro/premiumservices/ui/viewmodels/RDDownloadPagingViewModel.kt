/*
 * Exposes RDDownloadPagingSource results to the UI as paged data.
 */
package com.dorroro.premiumservices.ui.viewmodels

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn

import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Provider

import com.dorroro.premiumservices.paging.realdebrid.downloaded.RDDownloadPagingSource

@HiltViewModel
class RDDownloadPagingViewModel @Inject constructor(
    pagingSourceProvider: Provider<RDDownloadPagingSource>,
    pagingConfig: PagingConfig
) :
    BaseViewModel() {
    /**
     * The provider supplies a new source for each invalidation; cachedIn shares loaded pages with
     * new collectors until the view model is cleared.
     */
    val pagingData = Pager(config = pagingConfig, pagingSourceFactory = { pagingSourceProvider.get() })
        .flow.cachedIn(viewModelScope)
}
