package com.domain.network.api.openSubtitle.models

/** The body of OpenSubtitles' login. */
data class LoginRequest(val username: String, val password: String)
