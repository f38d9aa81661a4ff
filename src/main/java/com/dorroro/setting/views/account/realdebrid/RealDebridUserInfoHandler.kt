/*
 * When user info arrives, logs the username and saves the whole object as JSON in shared
 * preferences with a synchronous commit. It then leaves the login screen and opens the preference
 * screen.
 */
package com.dorroro.setting.views.account.realdebrid

import androidx.navigation.fragment.findNavController
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import com.dorroro.ads.R
import logging.AppLogger
import navigation.NavigationHelper

class RealDebridUserInfoHandler(private val fragment: RealDebridLoginFragment) : (RealDebridUserInfor) -> Unit {
    override fun invoke(value: RealDebridUserInfor) {
        AppLogger.log(value.username)
        fragment.preferences.edit()
            .putString("realdebird-oauth-settings", fragment.gson.toJson(value))
            .commit()
        // The inclusive pop removes the login destination itself, so going back from the
        // preference screen does not return to it.
        fragment.findNavController().popBackStack(R.id.realDebridLoginFragment, true)
        NavigationHelper.navigate(fragment.findNavController(), R.id.realDebirdPreferenceFragment)
    }
}
