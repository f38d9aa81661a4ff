/*
 * Exposes RDTorrentPagingSource pages to the UI as a cached paging flow.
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

import com.dorroro.premiumservices.paging.realdebrid.torrents.RDTorrentPagingSource

@HiltViewModel
class RDTorrentPagingViewModel @Inject constructor(
    pagingSourceProvider: Provider<RDTorrentPagingSource>,
    pagingConfig: PagingConfig
) :
    BaseViewModel() {
    /**
     * Each invalidation asks the provider for a new source; cachedIn keeps loaded pages for later
     * collectors until the view model is cleared.
     */
    val pagingData = Pager(config = pagingConfig, pagingSourceFactory = { pagingSourceProvider.get() })
        .flow.cachedIn(viewModelScope)
}
