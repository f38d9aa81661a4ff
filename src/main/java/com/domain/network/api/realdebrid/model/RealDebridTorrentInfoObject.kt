package com.domain.network.api.realdebrid.model

/**
 * A torrent of the Real-Debrid account: [status] is e.g. "downloaded", [links] its hoster links once downloaded.
 */
data class RealDebridTorrentInfoObject(
    val id: String?,
    val filename: String?,
    val hash: String?,
    val bytes: Long?,
    val host: String?,
    val progress: Double?,
    val status: String?,
    val added: String?,
    val links: List<String>?
)
