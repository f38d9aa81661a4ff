package com.domain.network.api.alldebrid.model

/**
 * AllDebrid's answer to link/unlock: the direct address of a hoster link.
 */
data class ADLinkUnlock(val status: String, val data: Data?) {
    data class Data(val link: String?, val filename: String?, val filesize: Long?)
}
