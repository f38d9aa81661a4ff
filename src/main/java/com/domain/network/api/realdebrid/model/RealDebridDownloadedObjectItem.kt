package com.domain.network.api.realdebrid.model

/**
 * A file of the account's download history: [download] is its direct (unrestricted) address.
 */
data class RealDebridDownloadedObjectItem(
    val id: String?,
    val filename: String?,
    val mimeType: String?,
    val filesize: Long?,
    val link: String?,
    val host: String?,
    val download: String,
    val generated: String?
)
