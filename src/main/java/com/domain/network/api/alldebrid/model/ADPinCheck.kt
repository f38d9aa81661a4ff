/*
 * Both data and the apikey within it may be null.
 */
package com.domain.network.api.alldebrid.model

/**
 * AllDebrid's answer to pin/check: [Data.apikey] is set once the user has entered the PIN.
 */
data class ADPinCheck(val status: String, val data: Data?) {
    data class Data(val activated: Boolean, val apikey: String?, val expires_in: Int)
}
