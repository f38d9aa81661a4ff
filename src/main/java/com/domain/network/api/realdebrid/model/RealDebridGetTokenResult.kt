package com.domain.network.api.realdebrid.model

/**
 * Real-Debrid's OAuth tokens; [expires_in] is in seconds.
 */
data class RealDebridGetTokenResult(
    val access_token: String?,
    val refresh_token: String?,
    val expires_in: Long,
    val token_type: String?
)
