/*
 * Sends a click on a service's account preference to that service's settings screen, chosen by
 * kind.
 */
package com.dorroro.setting.views.account

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dorroro.ads.R
import navigation.NavigationHelper

/**
 * Opens the account screen of a signed-in service, where its sign-out is: kind 0 AllDebrid,
 * 1 Premiumize, any other Trakt.
 */
class LogoutClickListener(private val fragment: AccountPreferenaceFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val destination = when (kind) {
            0 -> R.id.allDebridPreferenceFragment
            1 -> R.id.premiumizePreferenceFragment
            else -> R.id.traktPreferenceFragment
        }
        NavigationHelper.navigate(fragment.findNavController(), destination)
        // Returning true marks the click as handled, so the preference does nothing more with it.
        return true
    }
}
