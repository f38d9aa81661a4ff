/*
 * Opens the user's Trakt lists screen from a Trakt settings preference.
 */
package com.dorroro.setting.views.account.trakt

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dorroro.ads.R
import navigation.NavigationHelper

/**
 * Opens the user's Trakt lists (watched, collection, watchlist).
 */
class MyListClickHandler(private val fragment: TraktPreferenceFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        NavigationHelper.navigate(fragment.findNavController(), R.id.myListFragment)
        // True marks the click as handled, so the preference does nothing more with it.
        return true
    }
}
