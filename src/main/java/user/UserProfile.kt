/*
 * Both values are recomputed on each read, so changes apply without a new instance.
 */
package user

import android.content.SharedPreferences
import java.util.Locale
import javax.inject.Inject

/**
 * The user's language choices: [language] for TMDB's texts, [subtitleLanguages] for subtitle
 * searches (comma-separated codes).
 */
class UserProfile @Inject constructor(private val preferences: SharedPreferences) {
    /**
     * Falls back to the device locale's full tag, such as "en-US", so the value is never null.
     */
    val language: String?
        get() = preferences.getString("pref_iso_639_1_language", null) ?: Locale.getDefault().toLanguageTag()

    /**
     * The device's bare language code, such as "en".
     */
    val subtitleLanguages: String
        get() = Locale.getDefault().language
}
