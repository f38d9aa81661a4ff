/*
 * Opens the login screen that kind selects through the fragment's nav controller: 0 is AllDebrid,
 * 1 is Premiumize, and any other value is Trakt.
 */
package com.dorroro.setting.views.account

import androidx.preference.Preference
import com.dorroro.ads.R
import androidx.navigation.fragment.findNavController
import navigation.NavigationHelper

class LoginClickListener(private val fragment: AccountPreferenaceFragment, private val kind: Int): Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            //allDebrid Login
           0-> NavigationHelper.navigate(fragment.findNavController(), R.id.allDebridLoginFragment)
            //Premiumize Login
            1->  NavigationHelper.navigate(fragment.findNavController(), R.id.premiumizeLoginFragment)
            //Trakt Login
            else-> NavigationHelper.navigate(fragment.findNavController(), R.id.traktLoginFragment)
        }
        // Always returns true, so the preference treats the click as handled.
        return true
    }
}
