/*
 * Closes the provider in finally, so it is released whether the call returns or throws; each
 * instance serves one call.
 */
package com.domain.api.provider

import android.content.ContentProviderClient
import android.os.Bundle

/**
 * One request to an extension app's content provider; the provider is released afterwards.
 */
class ProviderClient(private val provider: ContentProviderClient) {
    fun call(method: String, arg: String?, extras: Bundle): Bundle? =
        try {
            provider.call(method, arg, extras)
        } finally {
            provider.close()
        }
}
