/*
 * Shows the signed-in Premiumize account as a preference screen and offers sign-out. The summary
 * comes from user info stored as JSON under premiumize-oauth-settings and parsed with the injected
 * Gson, which must be set before onCreatePreferences runs. Sign-out writes empty strings to both
 * stored keys, then swaps this screen for the login screen. The shared-preference change callback
 * does nothing.
 */
package com.dorroro.setting.views.account.premiumize

import android.content.SharedPreferences
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import com.dorroro.ads.R as AdsR
import com.dorroro.base.BasePreferenceFragment
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import navigation.NavigationHelper

@AndroidEntryPoint
class PremiumizePreferenceFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        const val INSTANCE_ID = AdsR.id.premiumizePreferenceFragment
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.premiumize_preferences, rootKey)
        findPreference<Preference>("pref_premiumize_account_sumary")?.let {
            // When nothing is stored, the default is an empty string. Gson parses that to null, so
            // the summary falls back to empty text rather than showing null.
            val data = preferenceManager.sharedPreferences!!.getString("premiumize-oauth-settings", "")
            val userInfo = gson.fromJson(data, PremiumizeUserInfo::class.java)
            it.summary = userInfo?.toString() ?: ""
        }
        findPreference<Preference>("button_premiumize_signout")?.let {
            it.setOnPreferenceClickListener { preference->
                // Signing out clears the stored account and key, so the accounts screen shows the
                // login again.
                preferenceManager.sharedPreferences!!.edit()
                    .putString("premiumize-oauth-settings", "").putString("premiumize.clientid", "").commit()
                // commit writes synchronously, so the cleared values are saved before the
                // navigation below. The inclusive pop keeps Back on the login screen from
                // returning to a signed-out account page.
                findNavController().popBackStack(INSTANCE_ID,true)
                NavigationHelper.navigate(findNavController(),PremiumizeLoginFragment.INSTANCE_ID)
                return@setOnPreferenceClickListener true
            }
        }

    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    @Inject
    lateinit var gson: Gson

}
