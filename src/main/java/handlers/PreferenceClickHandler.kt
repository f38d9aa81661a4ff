/*
 * Handles the sign-out preference click on the OpenSubtitles account screen by showing a
 * confirmation dialog; only the positive button acts.
 */
package handlers

import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.dorroro.setting.views.account.openSubtitles.OpenSubtitlesPreferenceFragment
import com.dorroro.setting.views.account.openSubtitles.SignOutClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The OpenSubtitles account screen's sign-out (kind 3): asks first; SignOutClickListener signs
 * out.
 */
class PreferenceClickHandler(private val fragment: OpenSubtitlesPreferenceFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Returning false leaves a click of any other kind to the preference's default handling.
        if (kind != 3) return false
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(R.string.sign_out)
            .setMessage(fragment.getString(R.string.sign_out_message, fragment.getString(R.string.open_subtitles)))
            .setPositiveButton(R.string.sign_out, SignOutClickListener(fragment))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // true marks the click as handled once the dialog is up; cancel only dismisses the dialog.
        return true
    }
}
