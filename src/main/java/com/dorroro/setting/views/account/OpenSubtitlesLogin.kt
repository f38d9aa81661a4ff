/*
 * Signs a user in to OpenSubtitles and applies the result to the account screen. The login call
 * runs on the caller's thread, then the Main block acts on the response. On success it saves the
 * token and user, updates the preference summary, dismisses the dialog and opens the OpenSubtitles
 * screen; otherwise it shows the failed-login text.
 */
package com.dorroro.setting.views.account

import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.domain.network.api.openSubtitle.models.LoginRequest
import com.google.android.material.textview.MaterialTextView
import cloud.talrolor.sstream.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import navigation.NavigationHelper

/**
 * execute() blocks, so this must be called off the main thread. All view and preference updates
 * run inside the Main context below.
 */
suspend fun logInToOpenSubtitles(
    fragment: AccountPreferenaceFragment,
    username: String,
    password: String,
    errorTextView: MaterialTextView,
    openSubtitlePreference: Preference?
) {
    // Exceptions from execute() are not caught and reach the caller.
    val response = fragment.openSubtitleV1Api.login(
        LoginRequest(
            username = username,
            password = password
        )
    ).execute()
    // The blocking call has already finished here. Switching to Main only for the UI work keeps
    // the network off the main thread.
    withContext(Dispatchers.Main) {
        // Any status outside 200 to 299 goes to the else branch.
        if (response.isSuccessful) {
            // A successful response with no body does nothing: no error is shown and the dialog
            // stays open.
            response.body()?.let { loginResponse ->
                val userToken = loginResponse.token
                // Token and user are written in separate apply() edits. onResume treats any saved
                // pref_open_subtitle_user as logged in.
                fragment.openSubtitleOAuthSettings.preferences.edit()
                    .putString(
                        "pref_open_subtitle_access_token",
                        userToken
                    )
                    .apply()
                // The user is stored as JSON made by the settings' Gson instance.
                val user = loginResponse.user
                fragment.openSubtitleOAuthSettings.preferences.edit()
                    .putString(
                        "pref_open_subtitle_user",
                        fragment.openSubtitleOAuthSettings.gson.toJson(user)
                    )
                    .apply()
                // Gives "ID: <user_id> " and "Level: <level>" on two lines, with a space before
                // the break.
                openSubtitlePreference?.summary = StringBuilder().apply {
                    append("ID: ${user.user_id} \n")
                    append("Level: ${user.level}")
                }
                // Dismiss the dialog
                fragment.alertDialog?.dismiss()
                NavigationHelper.navigate(
                    fragment.findNavController(),
                    com.dorroro.ads.R.id.openSubtitlesPreferenceFragment
                )
            }
        } else {
            // The error shows in the dialog's own error view, and the dialog stays open for
            // another try.
            errorTextView.visibility=View.VISIBLE
            errorTextView.text=fragment.resources.getString(R.string.failed_login)
        }

    }
}
