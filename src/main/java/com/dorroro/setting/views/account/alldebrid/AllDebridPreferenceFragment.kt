/*
 * Builds the AllDebrid account settings screen from an XML preference resource. The account
 * summary is read once, when the preferences are created, by parsing the user JSON stored under a
 * shared preference key with the injected Gson. The sign-out button gets a click listener that
 * receives this fragment.
 */
package com.dorroro.setting.views.account.alldebrid

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.domain.network.api.alldebrid.model.User
import com.dorroro.base.BasePreferenceFragment
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import listeners.PreferenceClickListener
import alldebrid.AllDebridUseCase

@AndroidEntryPoint
class AllDebridPreferenceFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject
    lateinit var alldebridApi: AllDebridUseCase

    @Inject
    lateinit var gson: Gson
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    companion object {
        const val REQUEST_CODE = 0
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.alldebrid_preferences, rootKey)
        // If this key is missing from the resource, no summary is set and the shared preferences
        // are not read.
        findPreference<Preference>("pref_alldebrid_account_sumary")?.let { preference ->
            val preferences = preferenceManager.sharedPreferences!!
            val user = gson.fromJson(
                preferences.getString(
                    "alldebrid-oauth-settings",
                    ""
                ), User::class.java
            )
            // A null parse result leaves the summary blank instead of showing the text null.
            preference.summary = user?.toString() ?: ""
        }
        findPreference<Preference>("button_alldebrid_signout")?.let {
            it.onPreferenceClickListener = PreferenceClickListener(this, 5)

        }

    }

}
