/*
 * Starts or cancels the Trakt sync as the background-sync switch is toggled.
 */
package com.dorroro.setting.views.account.trakt

import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.work.WorkManager

/**
 * The "sync when the app starts" switch: turning it on also syncs now, turning it off cancels
 * a sync not yet done.
 */
class SyncOnBackgroundClickHandler(private val fragment: TraktPreferenceFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // The switch has already toggled when this listener runs, so isChecked is the new state.
        if ((preference as SwitchPreference).isChecked) {
            TraktPreferenceFragment.SyncScheduler.enqueueSync(fragment.requireContext())
        } else {
            // Cancellation matches only work enqueued under exactly this unique name.
            WorkManager.getInstance(fragment.requireContext()).cancelUniqueWork("trakt_sync_woker")
        }
        return true
    }
}
