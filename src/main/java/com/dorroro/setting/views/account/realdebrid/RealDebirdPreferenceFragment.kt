/*
 * Builds the Real-Debrid account preference screen. Its summary shows user info parsed from JSON
 * stored under realdebird-oauth-settings. Sign-out goes through a confirmation dialog, while the
 * browse and downloaded entries open their screens only when a token exists and send the user to
 * login otherwise. TokenUseCase is asked on each click, so a token saved after this screen opened
 * is seen without rebuilding it. Gson and both use cases come from Hilt, and the shared-preference
 * change callback is empty.
 */
package com.dorroro.setting.views.account.realdebrid

import android.content.SharedPreferences
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import cloud.talrolor.sstream.DialogSignOutListener
import cloud.talrolor.sstream.R
import com.dorroro.base.BasePreferenceFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import debrid.LoginUseCase
import debrid.TokenUseCase

@AndroidEntryPoint
class RealDebirdPreferenceFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject
    lateinit var loginUseCase: LoginUseCase
    @Inject
    lateinit var tokenUseCase: TokenUseCase
    @Inject
    lateinit var gson: Gson

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.realdebrid_preferences, rootKey)
        findPreference<Preference>("pref_realdebrid_account_sumary")?.let {
            // An empty stored string parses to null, which leaves the summary empty rather than
            // showing the text null.
            val data = preferenceManager.sharedPreferences!!.getString("realdebird-oauth-settings", "")
            val userInfo = gson.fromJson(data, RealDebridUserInfor::class.java)
            it.summary = userInfo?.toString() ?: ""
        }
        findPreference<Preference>("button_realdebrid_signout")?.let {
            it.setOnPreferenceClickListener { preference ->
                // DialogSignOutListener clears the stored tokens and account, then leaves this screen.
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.sign_out)
                    .setMessage(getString(R.string.sign_out_message, getString(R.string.real_debrid)))
                    .setPositiveButton(R.string.sign_out, DialogSignOutListener(this, 1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                // Returning true consumes the click at once. Sign-out happens only if the positive
                // button is pressed later, and the null cancel listener just closes the dialog.
                return@setOnPreferenceClickListener true

            }
        }

        findPreference<Preference>("button_realdebrid_browse")?.let {
            // Null and empty tokens both count as signed out. In that case the click opens the
            // login screen instead of the browser.
            it.setOnPreferenceClickListener { preference ->
                if (tokenUseCase.getToken().isNullOrEmpty()) {
                    // navigate pushes the destination on top of this screen, so Back from login
                    // returns to the account page.
                    findNavController().navigate(R.id.realDebridLoginFragment)
                } else {
                    findNavController().navigate(R.id.realDebridBrowserFragment)
                }
                return@setOnPreferenceClickListener true
            }
        }
        findPreference<Preference>("button_realdebrid_downloaded")?.let {
            // This uses the same token gate as browse and differs only in destination, so a change
            // to the login rule must be made in both listeners.
            it.setOnPreferenceClickListener { preference ->
                if (tokenUseCase.getToken().isNullOrEmpty()) {
                    findNavController().navigate(R.id.realDebridLoginFragment)
                } else {
                    findNavController().navigate(R.id.realDebridDownloadFragment)
                }
                return@setOnPreferenceClickListener true
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

}
