/*
 * Handles a successful AllDebrid login by popping the login screen off the back stack, itself
 * included, and then navigating to the preference screen, so Back from there does not return to
 * the login.
 */
package com.dorroro.setting.views.account.alldebrid

import androidx.navigation.fragment.findNavController
import com.domain.network.api.alldebrid.model.User
import com.dorroro.ads.R
import navigation.NavigationHelper

class LoginSuccessObserver(val fragment: AllDebridLoginFragment) : (User) -> Unit {
    override fun invoke(user: User) {
        fragment.findNavController().popBackStack(R.id.allDebridLoginFragment, true)
        NavigationHelper.navigate(
            fragment.findNavController(),
            R.id.allDebridPreferenceFragment
        )
    }
}
