/*
 * Starts Real-Debrid use-case flows in viewModelScope and passes every emitted result to a
 * matching handler. The handler forwards loading and failure to the base callbacks and writes each
 * success into one of the three LiveData fields. checkLinks accumulates results, while the other
 * two actions replace the last value.
 */
package com.dorroro.premiumservices.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel

import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.network.api.realdebrid.model.UnRestrictObject
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.premium.realdebrid.RealDebridLinkUseCase
import com.domain.usecases.premium.realdebrid.RealDebridTorrentUseCase

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.launch
import repository.RealDebridRepository

@HiltViewModel
class RDTorrentViewModel @Inject constructor(
    private val repository: RealDebridRepository,
    val torrentUseCase: RealDebridTorrentUseCase,
    val linkUseCase: RealDebridLinkUseCase
) : BaseViewModel() {

    /**
     * Last unrestricted link, posted by ResolveLinkResultHandler.
     */
    val resolvedLink = MutableLiveData<UnRestrictObject>()

    /**
     * Grows by one entry per checked link, in the order the links were given.
     */
    val checkedLinks = MutableLiveData<List<UnRestrictCheckObject>>()

    /** Set by AddMagnetResultHandler after a magnet was added to the account. */
    val addedTorrent = MutableLiveData<StreamEntity>()

    /** Checks each link of a downloaded torrent; the list starts empty for each torrent. */
    fun checkLinks(links: List<String>) {
        checkedLinks.value = emptyList()
        val handler = CheckLinksResultHandler(this)
        viewModelScope.launch {
            // flatMapConcat waits for each check flow to finish before starting the next, which
            // keeps results in link order.
            links.asFlow().flatMapConcat { linkUseCase.check(RealDebridLinkUseCase.Params(it)) }.collect { handler(it) }
        }
    }

    fun resolveDownloadLink(link: String) {
        val handler = ResolveLinkResultHandler(this)
        viewModelScope.launch { linkUseCase(RealDebridLinkUseCase.Params(link)).collect { handler(it) } }
    }

    /** Adds the magnet to the account of [premiumType]; [source] is the title it was found for, if any. */
    fun addMagnetUrl(magnet: String, source: EntityBase?, premiumType: PremiumType) {
        // premiumType is stored by ordinal, so reordering that enum changes saved values; fileName
        // is null when there is no source or no general part.
        val stream = StreamEntity(link = magnet, premiumType = premiumType.ordinal, fileName = source?.general?.title)
        val handler = AddMagnetResultHandler(this)
        viewModelScope.launch { torrentUseCase(RealDebridTorrentUseCase.Params(stream)).collect { handler(it) } }
    }
}
