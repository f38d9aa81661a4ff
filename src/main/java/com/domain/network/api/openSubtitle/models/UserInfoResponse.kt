package com.domain.network.api.openSubtitle.models

/** OpenSubtitles' answer to infos/user. */
data class UserInfoResponse(val data: User)
