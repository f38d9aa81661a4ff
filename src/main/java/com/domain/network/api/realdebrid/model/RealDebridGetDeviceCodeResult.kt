package com.domain.network.api.realdebrid.model

/**
 * Real-Debrid's answer to a device-code request: the code the user types at [verification_url],
 * and the code and pace for polling.
 */
data class RealDebridGetDeviceCodeResult(
    val device_code: String?,
    val user_code: String,
    val verification_url: String,
    val interval: Int,
    val expires_in: Int
)
