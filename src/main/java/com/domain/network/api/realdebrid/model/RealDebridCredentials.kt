package com.domain.network.api.realdebrid.model

/**
 * The client id and secret Real-Debrid hands out once the user has approved the device code.
 */
data class RealDebridCredentials(val client_id: String?, val client_secret: String?)
