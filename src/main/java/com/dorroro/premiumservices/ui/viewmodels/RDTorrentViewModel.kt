package com.dorroro.premiumservices.ui.viewmodels

import androidx.lifecycle.MutableLiveData

import base.BaseViewModel

import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.network.api.realdebrid.model.UnRestrictObject
import com.domain.usecases.premium.realdebrid.RealDebridLinkUseCase
import com.domain.usecases.premium.realdebrid.RealDebridTorrentUseCase

import repository.RealDebridRepository

class RDTorrentViewModel(
    private val repository: RealDebridRepository,
    val torrentUseCase: RealDebridTorrentUseCase,
    val linkUseCase: RealDebridLinkUseCase
) : BaseViewModel() {

    /**
     * Set by ResolveLinkResultHandler after each successful unrestrict.
     */
    val resolvedLink = MutableLiveData<UnRestrictObject>()

    /**
     * CheckLinksResultHandler appends one entry per successful check rather than replacing the
     * list.
     */
    val checkedLinks = MutableLiveData<List<UnRestrictCheckObject>>()
}
