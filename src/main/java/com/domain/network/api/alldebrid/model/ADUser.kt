/*
 * data may be null, so the account may be missing.
 */
package com.domain.network.api.alldebrid.model

/**
 * AllDebrid's answer to user: the account of the API key.
 */
data class ADUser(val status: String, val data: Data?) {
    data class Data(val user: User)
}
