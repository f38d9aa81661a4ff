/*
 * Turns the stored user JSON into a two-line summary of id and level, or null when none is stored.
 */
package opensubtitles

import android.content.SharedPreferences
import com.domain.network.api.openSubtitle.models.User
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The OpenSubtitles account stored at sign-in ("pref_open_subtitle_user", as JSON).
 */
class OpenSubtitlesOAuthSettings @Inject constructor(val preferences: SharedPreferences, val gson: Gson) {
    /** The stored user's id and level, or null when signed out. */
    fun summary(): CharSequence? {
        val json = preferences.getString("pref_open_subtitle_user", null)
        if (json.isNullOrEmpty()) return null
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        val user = gson.fromJson(json, User::class.java) ?: return null
        return "ID: ${user.user_id} \nLevel: ${user.level}"
    }
}
