/*
 * Shows a Premiumize sign-in screen and reacts to results from this fragment's own view model. An
 * error value becomes a snackbar, and any user-info value replaces this screen with the Premiumize
 * account screen. The login button hands its click to a shared click handler.
 */
package com.dorroro.setting.views.account.premiumize

import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.ui.SharedClickHandler
import cloud.talrolor.sstream.R
import com.dorroro.ads.R as AdsR
import com.dorroro.setting.viewmodel.PremiumizeViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.PremiumizeLoginBinding
import navigation.NavigationHelper

@AndroidEntryPoint
class PremiumizeLoginFragment : BaseFragment<PremiumizeLoginBinding>() {
    companion object {
        /**
         * Destination id that popBackStack uses to remove this screen and that the account screen
         * uses to come back here.
         */
        const val INSTANCE_ID = AdsR.id.premiumizeLoginFragment
    }

    override fun getLayoutId() = R.layout.premiumize_login_fragment


    val viewModel by viewModels<PremiumizeViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewHelpers.observeWithView(this, viewModel.error) {
            // The !! makes a null error value throw instead of showing an empty snackbar.
            showSnackbarError(it!!)
        }
        ViewHelpers.observeWithView(this, viewModel.userInfoLiveData) {
            // The inclusive pop runs before navigating, so the login screen leaves the back stack
            // and Back from the account screen skips it.
            findNavController().popBackStack(INSTANCE_ID, true)
            NavigationHelper.navigate(findNavController(), PremiumizePreferenceFragment.INSTANCE_ID)
        }
        // Kind 9 signs in with the API key typed in apiKeyInput.
        binding.loginButton.setOnClickListener(SharedClickHandler(this, 9))
    }
}
