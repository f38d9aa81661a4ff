/*
 * Handles a dialog button press, and kind chooses the action. With kind 0, the handler closes the
 * MainActivity owner. With any other kind, it signs out of RealDebird: it blanks the tokens and
 * settings held by the owning RealDebirdPreferenceFragment, zeroes the expiry and moves back to
 * the accounts screen.
 */
package cloud.talrolor.sstream

import androidx.navigation.fragment.findNavController
import android.content.DialogInterface
import com.dorroro.setting.views.account.realdebrid.RealDebirdPreferenceFragment
import logging.AppLogger as AppLog

class DialogSignOutListener(val owner: Any, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int ) {
        when(kind) {
            0 -> {
                val activity = owner as MainActivity
                activity.finish()
            }
            else -> {
                val fragment = owner as RealDebirdPreferenceFragment
                AppLog.log("signout clicked")
                // Navigation runs only when commit() reports that the blanked values were written.
                // If the write fails, the user stays on this screen.
                if (fragment.preferenceManager.sharedPreferences!!.edit().putString("realdebird.access_token", "").putString("realdebird.refresh_token", "").putString("realdebird-oauth-settings", "").putLong("realdebird.access_token_expiry", 0).commit()) {
                    // The inclusive pop takes the RealDebird screen off the back stack before the
                    // accounts screen opens.
                    fragment.findNavController().popBackStack(R.id.realDebirdPreferenceFragment, true)
                    fragment.findNavController().navigate(R.id.accountsFragment, null, null)
                }
            }
        }
    }
}
