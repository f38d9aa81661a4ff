/*
 * Sends the accounts screen to Real-Debrid's sign-in screen when that preference is clicked.
 */
package listeners

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dorroro.ads.R
import com.dorroro.setting.views.account.AccountPreferenaceFragment
import navigation.NavigationHelper

/**
 * Opens a service's sign-in screen from the accounts screen; kind 1 is Real-Debrid's, the only
 * one reached this way.
 */
class LoginRedirectListener(private val fragment: AccountPreferenaceFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (kind == 1) NavigationHelper.navigate(fragment.findNavController(), R.id.realDebridLoginFragment)
        // Returns true for every kind, so a click of another kind is consumed without doing
        // anything.
        return true
    }
}
