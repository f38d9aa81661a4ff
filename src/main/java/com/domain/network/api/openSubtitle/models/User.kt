package com.domain.network.api.openSubtitle.models

/** An OpenSubtitles account. */
data class User(
    val user_id: Long,
    val level: String?,
    val allowed_downloads: Int,
    val remaining_downloads: Int?,
    val vip: Boolean
)
