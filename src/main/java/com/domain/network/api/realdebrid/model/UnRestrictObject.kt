package com.domain.network.api.realdebrid.model

/**
 * An unrestricted hoster link: [download] is the direct address to play.
 */
data class UnRestrictObject(
    val id: String?,
    val filename: String?,
    val mimeType: String?,
    val filesize: Long?,
    val link: String?,
    val host: String?,
    val download: String?,
    val streamable: Int?
)
