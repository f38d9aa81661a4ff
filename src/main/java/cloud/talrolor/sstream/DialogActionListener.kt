/*
 * Handles a dialog button press, and kind chooses the action. With kind 0, owner is MainActivity:
 * the handler sets the disclaimer flag, opens the changelog and dismisses the dialog. With any
 * other kind, owner is TraktPreferenceFragment: the handler blanks the stored Trakt tokens and
 * settings, zeroes the expiry and moves back to the accounts screen.
 */
package cloud.talrolor.sstream

import androidx.navigation.fragment.findNavController
import android.content.DialogInterface
import com.dorroro.setting.views.account.trakt.TraktPreferenceFragment
import logging.AppLogger as AppLog

class DialogActionListener(val owner: Any, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int ) {
        when(kind) {
            0 -> {
                // This cast throws ClassCastException if a kind-0 listener was built with some
                // other owner.
                val activity = owner as MainActivity
                activity.getPrefs().edit().putBoolean("pref_show_disclaimer", true).apply()
                activity.showChangeLogDialog()
                dialog?.dismiss()
            }
            else -> {
                val fragment = owner as TraktPreferenceFragment
                AppLog.log("lgout clicked")
                // commit() writes synchronously, so the cleared values are stored before
                // navigation starts. Its result is not checked.
                fragment.preferenceManager.sharedPreferences!!.edit().putString("trakt.access_token", "").putString("trakt.refresh_token", "").putString("trakt-oauth-settings", "").putLong("trakt.access_token_expiry", 0).putString("trakt-oauth-settings", "").commit()
                // The inclusive pop takes the Trakt screen off the back stack, so going back from
                // accounts does not return to it.
                fragment.findNavController().popBackStack(R.id.traktPreferenceFragment, true)
                fragment.findNavController().navigate(R.id.accountsFragment, null, null)
            }
        }
    }
}
