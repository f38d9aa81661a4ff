/*
 * Runs the Real-Debrid sign-in screen. It offers three ways to authenticate, each a button that
 * onClick routes to the view model. The device-code path chains observers: a received code starts
 * token polling and opens a dialog with the URL and user code. A token result hides the loading
 * view, closes that dialog and, if an access token is stored, requests user info. Separate handler
 * classes take the user-info and progress results, and any non-empty error hides the loading view
 * and shows one generic snackbar.
 */
package com.dorroro.setting.views.account.realdebrid

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.dorroro.setting.viewmodel.RealDebirdLoginViewModel
import com.dorroro.setting.viewmodel.checkAccessToken
import com.dorroro.setting.viewmodel.getDeviceCode
import com.dorroro.setting.viewmodel.getUserInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import databinding.RealDebridLoginBinding
import javax.inject.Inject

@AndroidEntryPoint
class RealDebridLoginFragment : BaseFragment<RealDebridLoginBinding>(), View.OnClickListener {

    @Inject
    lateinit var preferences: SharedPreferences
    @Inject
    lateinit var gson: Gson

    override fun getLayoutId() = R.layout.realdebird_login_fragment

    val viewModel by viewModels<RealDebirdLoginViewModel>()

    /**
     * Only the webview and device-code paths show the loading view, and ids that match no branch
     * are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_auth_webbrowser -> {
                viewModel.startWebBrowserAuth()
            }

            R.id.btn_auth_webview -> {
                binding.loadingView.show()
                viewModel.startWebViewAuth()
            }

            R.id.btn_auth_device_code -> {
                binding.loadingView.show()
                viewModel.getDeviceCode()
            }

            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelpers.observeWithView(this, viewModel.deviceCodeLiveData) {

            val descriptionString =
                getString(R.string.realdebird_active_device_code_description).format(
                    it.verification_url,
                    it.user_code
                )
            // Polling starts as soon as the code arrives, before the user confirms, using the
            // interval and device code received with it.
            viewModel.checkAccessToken(it.interval, it.device_code)
            // The dialog is kept in deviceCodeDialog so the token observer can dismiss it once a
            // token result comes in.
            deviceCodeDialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.active)
                .setMessage(descriptionString)
                .setPositiveButton(
                    R.string.confirm
                ) { _, _ ->
                    if (it.device_code.isNullOrEmpty()) {
                        showSnackBarInfo("Login error!")
                    }
                }.show()
        }
        ViewHelpers.observeWithView(this, viewModel.tokenLiveData) {
            binding.loadingView.hide()
            // The emitted token value is not read. The check goes to the view model's stored
            // access token, so user info is requested only when that token is non-empty.
            if (!viewModel.preferences.getString("realdebird.access_token", null).isNullOrEmpty()) {
                viewModel.getUserInfo()
            }
            // The ?. covers the browser and webview paths, where no device-code dialog was
            // created.
            deviceCodeDialog?.dismiss()

        }
        // Stores the user, then leaves login for the account screen.
        ViewHelpers.observeWithView(this, viewModel.userInfoLiveData, RealDebridUserInfoHandler(this))
        ViewHelpers.observeWithView(this, viewModel.progressLiveData, RealDebridLoadingHandler(this))
        ViewHelpers.observeWithView(this, viewModel.errorMessageLiveData) {
            binding.loadingView.hide()
            // An empty message only hides the loading view. Any other message shows the same fixed
            // text, not the message itself.
            if (it.isNotEmpty()) showSnackBarInfo("Login error!")
        }
        binding.webBrowserButton.setOnClickListener(this)
        binding.webViewButton.setOnClickListener(this)
        binding.deviceCodeButton.setOnClickListener(this)
        // Starting focus on the browser button gives keyboard or D-pad navigation a first target.
        binding.webBrowserButton.requestFocus()
    }

    /**
     * Stays null until a device code arrives, then holds the latest device-code dialog.
     */
    var deviceCodeDialog: AlertDialog? = null
}
