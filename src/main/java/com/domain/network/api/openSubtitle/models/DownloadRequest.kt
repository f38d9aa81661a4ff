package com.domain.network.api.openSubtitle.models

import com.google.gson.annotations.SerializedName

/** The body of OpenSubtitles' download: which file, in which format. */
data class DownloadRequest(
    @SerializedName("file_id") val fileId: Int,
    @SerializedName("sub_format") val subFormat: String
)
