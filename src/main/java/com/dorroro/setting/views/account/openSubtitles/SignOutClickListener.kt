/*
 * Confirms an OpenSubtitles sign-out from a dialog. It overwrites the stored access token and user
 * in the settings' preferences, then leaves the preference screen for the accounts screen.
 */
package com.dorroro.setting.views.account.openSubtitles

import android.content.DialogInterface
import androidx.navigation.fragment.findNavController
import com.dorroro.ads.R

class SignOutClickListener(
    val fragment: OpenSubtitlesPreferenceFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Clear the stored token and user, then return to the accounts screen
        val preferences = fragment.openSubtitleOAuthSettings.preferences
        preferences.edit().putString("pref_open_subtitle_access_token", "").apply()
        preferences.edit().putString("pref_open_subtitle_user", "").apply()
        // Popping inclusively removes the preference screen itself, so Back from the accounts
        // screen does not reopen the signed-out account.
        fragment.findNavController().popBackStack(R.id.openSubtitlesPreferenceFragment, true)
        fragment.findNavController().navigate(
            R.id.accountsFragment,
            null,
            null
        )
    }
}
