package com.domain.network.api.openSubtitle.models

/** The error body of a refused download. */
data class DownloadErrorBody(val message: String?, val requests: Int?, val remaining: Int?)
