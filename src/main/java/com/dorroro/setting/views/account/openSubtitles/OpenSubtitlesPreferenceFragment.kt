/*
 * Builds the OpenSubtitles account settings screen and keeps its user summary current. The summary
 * is first filled from the stored OAuth settings, and the logout button gets a click handler
 * holding this fragment. A coroutine tied to the fragment's lifecycle then fetches the user from
 * the API off the main thread. On a successful, non-empty response it stores the user as JSON in
 * the settings' preferences and recomputes the summary on the main thread.
 */
package com.dorroro.setting.views.account.openSubtitles

import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.dorroro.base.BasePreferenceFragment
import dagger.hilt.android.AndroidEntryPoint
import handlers.PreferenceClickHandler
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import opensubtitles.OpenSubtitlesClient
import opensubtitles.OpenSubtitlesOAuthSettings

@AndroidEntryPoint
class OpenSubtitlesPreferenceFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var openSubtitleV1Api: OpenSubtitlesClient

    @Inject
    lateinit var openSubtitleOAuthSettings: OpenSubtitlesOAuthSettings

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "pref_open_subtitle_summary" -> {

            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.opensubtitles_preferences, rootKey)



        // Filled at once from stored data, so the screen shows a summary before the network
        // refresh finishes, or if it never succeeds.
        findPreference<Preference>("pref_open_subtitle_summary")?.let { preference ->
            preference.summary = openSubtitleOAuthSettings.summary()
        }
        findPreference<Preference>("button_open_subtitles_logout")?.let {
            it.onPreferenceClickListener = PreferenceClickHandler(this, 3)
        }
        // Refresh the stored user from the API, then update the summary on the main thread
        lifecycleScope.launch {
            // The request uses a blocking execute(), so it runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                // A failed request (offline, timed out), a failed response or a null body leaves
                // the stored user and the summary unchanged.
                try {
                    openSubtitleV1Api.service().execute()
                } catch (e: IOException) {
                    // Turning the IOException into null lets the ?.let below skip the whole
                    // update.
                    null
                }?.let {
                    if (it.isSuccessful) {
                        val userInfo = it.body()
                        if (userInfo != null) {
                            // Preference views must be updated on the main thread, so the
                            // coroutine switches back to it here.
                            withContext(Dispatchers.Main) {
                                val user = userInfo.data
                                // Only the data part of the response is serialized, with the
                                // settings' own Gson; apply() writes it asynchronously before the
                                // summary is recomputed.
                                openSubtitleOAuthSettings.preferences.edit().putString(
                                    "pref_open_subtitle_user",
                                    openSubtitleOAuthSettings.gson.toJson(user)
                                ).apply()
                                findPreference<Preference>("pref_open_subtitle_summary")?.let { preference ->
                                    preference.summary = openSubtitleOAuthSettings.summary()
                                }
                            }
                        }

                    }
                }
            }
        }


    }

    companion object {
        const val signOutRequestCode = 0
    }
}
