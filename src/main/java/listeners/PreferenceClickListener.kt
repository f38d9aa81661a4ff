/*
 * Signs out of AllDebrid from its account screen: blanks the stored credentials, then replaces
 * this screen with the accounts screen.
 */
package listeners

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dorroro.ads.R
import com.dorroro.setting.views.account.alldebrid.AllDebridPreferenceFragment

/**
 * The AllDebrid account screen's sign-out (kind 5): clears the stored account and API key and
 * returns to the accounts screen.
 */
class PreferenceClickListener(private val fragment: AllDebridPreferenceFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (kind != 5) return false
        // commit writes synchronously, so the accounts screen opened below already reads the
        // blanked values; a null sharedPreferences makes the !! throw.
        fragment.preferenceManager.sharedPreferences!!.edit()
            .putString("alldebrid-oauth-settings", "")
            .putString("alldebrid.apikey", "")
            .commit()
        // The inclusive pop removes the AllDebrid screen itself, so pressing back does not return
        // to it.
        fragment.findNavController().popBackStack(R.id.allDebridPreferenceFragment, true)
        fragment.findNavController().navigate(R.id.accountsFragment, null, null)
        return true
    }
}
