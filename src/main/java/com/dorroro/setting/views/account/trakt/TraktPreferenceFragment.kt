/*
 * Builds the Trakt account preference screen from an XML resource and fills the account summary
 * from settings JSON kept in shared preferences. It also attaches click handlers to the
 * sync-on-background switch and to the logout, my-list and sync buttons. The sync button and
 * SyncScheduler.enqueueSync enqueue the same four-worker chain under one unique work name. A
 * request from either one is therefore dropped while a chain started from either is still
 * unfinished.
 */
package com.dorroro.setting.views.account.trakt

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import cloud.talrolor.sstream.R
import com.dorroro.workers.sync.LoadUpNext
import com.dorroro.workers.sync.trakt.SyncCollection
import com.dorroro.workers.sync.trakt.SyncHistory
import com.dorroro.workers.sync.trakt.SyncWatchList
import com.dorroro.base.BasePreferenceFragment
import com.google.gson.Gson
import com.uwetrottmann.trakt5.entities.Settings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class TraktPreferenceFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject
    lateinit var gson: Gson

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.trakt_preferences, rootKey)
        findPreference<Preference?>("pref_trakt_account_sumary")?.apply {
            // The qualified this reads the fragment's preference manager rather than the
            // Preference that apply works on.
            val sharedPreferences = this@TraktPreferenceFragment.preferenceManager.sharedPreferences
            // When nothing is stored, Gson gets the empty default and returns null, so the summary
            // below falls back to an empty string.
            val settings =
                sharedPreferences!!.getString("trakt-oauth-settings", "")
                    .run { gson.fromJson(this, Settings::class.java) }

            summary = settings?.let {
                // Account Type shows the user's isPrivate flag as "true" or "false", and Joined At
                // shows only the date part of joined_at.
                String.format(
                    "UserName: %s\nAccount Type: %s\nName: %s\nJoined At: %s",
                    it.user.username,
                    it.user.isPrivate.toString(),
                    it.user.name,
                    it.user.joined_at.toLocalDate().toString()
                )
            } ?: ""
        }

        findPreference<SwitchPreference?>("pref_sync_on_background")?.apply {
            this.onPreferenceClickListener = SyncOnBackgroundClickHandler(this@TraktPreferenceFragment)
        }

        findPreference<Preference?>("button_trakt_logout")?.apply {
            this.onPreferenceClickListener =
                TraktLogoutClickHandler(this@TraktPreferenceFragment)
        }

        findPreference<Preference?>("button_my_list")?.apply {
            this.onPreferenceClickListener = MyListClickHandler(this@TraktPreferenceFragment)
        }

        findPreference<Preference?>("button_sync")?.apply {
            this.onPreferenceClickListener = requireContext().run {
                object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        // With KEEP, this request is ignored while an earlier chain under the same
                        // name is unfinished. Otherwise SyncHistory, SyncWatchList, SyncCollection
                        // and LoadUpNext run one after another, and each starts only after the one
                        // before it succeeds.
                        WorkManager.getInstance(this@run)
                            .beginUniqueWork(
                                "trakt_sync_woker", ExistingWorkPolicy.KEEP,
                                OneTimeWorkRequest.from(SyncHistory::class.java)
                            ).then(OneTimeWorkRequest.from(SyncWatchList::class.java))
                            .then(OneTimeWorkRequest.from(SyncCollection::class.java))
                            .then(OneTimeWorkRequest.from(LoadUpNext::class.java))
                            .enqueue()
                        // Returning true marks the click as handled.
                        return true
                    }
                }
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    object SyncScheduler {
        @SuppressLint("RestrictedApi")
        fun enqueueSync(context: Context) {
            // Uses the same chain, name and policy as the sync button, so a call here is dropped
            // while a chain from either path is still pending or running.
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    "trakt_sync_woker", ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.from(SyncHistory::class.java)
                ).then(OneTimeWorkRequest.from(SyncWatchList::class.java))
                .then(OneTimeWorkRequest.from(SyncCollection::class.java))
                .then(OneTimeWorkRequest.from(LoadUpNext::class.java))
                .enqueue()
        }
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
