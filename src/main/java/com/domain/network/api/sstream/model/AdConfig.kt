package com.domain.network.api.sstream.model

/**
 * One ad provider as the app's server configures it.
 */
data class AdConfig(val name: String, val eCpm: Double, val enabled: Boolean)
