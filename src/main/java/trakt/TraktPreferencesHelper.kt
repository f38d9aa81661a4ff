/*
 * Writes the tokens and their expiry time in one synchronous commit.
 */
package trakt

import android.content.SharedPreferences

/**
 * Stores the Trakt tokens under the keys that session.SessionStore reads and the sign-out clears.
 */
object TraktPreferencesHelper {
    /**
     * A null token removes its key. The expiry is now plus expiresIn seconds, so 3600 gives now +
     * 3,600,000 ms, and null gives now.
     */
    fun save(preferences: SharedPreferences, accessToken: String?, refreshToken: String?, expiresIn: Int?) {
        preferences.edit()
            .putString("trakt.access_token", accessToken)
            .putString("trakt.refresh_token", refreshToken)
            .putLong("trakt.access_token_expiry", System.currentTimeMillis() + (expiresIn ?: 0) * 1000L)
            .commit()
    }
}
