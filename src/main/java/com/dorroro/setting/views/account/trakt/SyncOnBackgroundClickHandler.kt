package com.dorroro.setting.views.account.trakt

import androidx.preference.Preference
import androidx.preference.SwitchPreference

/**
 * The "sync when the app starts" switch: turning it on also syncs now.
 */
class SyncOnBackgroundClickHandler(private val fragment: TraktPreferenceFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        if ((preference as SwitchPreference).isChecked) {
            TraktPreferenceFragment.SyncScheduler.enqueueSync(fragment.requireContext())
        }
        return true
    }
}
