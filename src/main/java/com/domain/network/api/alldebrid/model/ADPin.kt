/*
 * Gson maps expires_in and user_url to the camelCase fields; every text field of data may be null.
 */
package com.domain.network.api.alldebrid.model

import com.google.gson.annotations.SerializedName

/**
 * AllDebrid's answer to pin/get: the PIN the user enters at [Data.userUrl], and the check code
 * for polling.
 */
data class ADPin(val status: String, val data: Data) {
    data class Data(
        val pin: String?,
        val check: String?,
        @SerializedName("expires_in") val expiresIn: Int,
        @SerializedName("user_url") val userUrl: String?
    )
}
