/*
 * Sends a click on a signed-in service's account preference to that service's screen.
 */
package com.dorroro.setting.views.account

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dorroro.ads.R
import navigation.NavigationHelper

/**
 * Opens the account screen of a signed-in service: kind 0 Real-Debrid, any other OpenSubtitles.
 */
class ShowAccountClickListener(private val fragment: AccountPreferenaceFragment, private val kind: Int) :
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val destination = if (kind == 0) R.id.realDebirdPreferenceFragment else R.id.openSubtitlesPreferenceFragment
        // Navigates through NavigationHelper with this fragment's NavController.
        NavigationHelper.navigate(fragment.findNavController(), destination)
        // True marks the click as handled.
        return true
    }
}
