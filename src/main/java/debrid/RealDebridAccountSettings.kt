/*
 * Writes the Real-Debrid tokens and their expiry to the given preferences in one synchronous
 * commit.
 */
package debrid

import android.content.SharedPreferences

/**
 * Stores the Real-Debrid tokens under the keys the sign-out clears; the expiry is a time in ms.
 */
fun addRealDebridAccountSettings(
    preferences: SharedPreferences,
    accessToken: String,
    refreshToken: String,
    expiresIn: Long
) {
    // expiresIn is in seconds: 3600 with the clock at 1,000,000 ms stores an expiry of 4,600,000.
    preferences.edit()
        .putString("realdebird.access_token", accessToken)
        .putString("realdebird.refresh_token", refreshToken)
        .putLong("realdebird.access_token_expiry", System.currentTimeMillis() + expiresIn * 1000L)
        .commit()
}
