package com.domain.network.api.openSubtitle.models

/**
 * OpenSubtitles' answer to a download: the temporary [link] of the file; [languageCode] is the
 * language the app asked for.
 */
data class DownloadResponse(
    val link: String?,
    val file_name: String?,
    val requests: Int,
    val remaining: Int,
    val message: String?,
    var languageCode: String? = null
)
