package com.domain.network.api.openSubtitle.models

/** OpenSubtitles' answer to a login: the token for later calls and the account. */
data class LoginResponse(val token: String?, val user: User, val status: Int)
