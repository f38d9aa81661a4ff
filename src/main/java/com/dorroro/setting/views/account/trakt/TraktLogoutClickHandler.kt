/*
 * Confirms a Trakt sign-out with a dialog before anything is changed.
 */
package com.dorroro.setting.views.account.trakt

import androidx.preference.Preference
import cloud.talrolor.sstream.DialogActionListener
import cloud.talrolor.sstream.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The Trakt sign-out: asks first; DialogActionListener signs out.
 */
class TraktLogoutClickHandler(private val fragment: TraktPreferenceFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // The message names Trakt through sign_out_message. Only the positive button acts, through
        // DialogActionListener; cancel just closes the dialog.
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(R.string.sign_out)
            .setMessage(fragment.getString(R.string.sign_out_message, fragment.getString(R.string.trakt)))
            .setPositiveButton(R.string.sign_out, DialogActionListener(fragment, 1))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // True marks the click as handled.
        return true
    }
}
