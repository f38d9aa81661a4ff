/*
 * Lets the user authorize a Trakt account by web browser, web view or device code, each started
 * through TraktLoginViewModel when a button is clicked. Results come back on four LiveData
 * streams, and each stream is observed by its own handler object that is given this fragment. When
 * the fragment is opened with an arguments bundle, the "code" value from it is passed to the view
 * model for the token exchange. The handlers are attached before that call, so they are already
 * observing when it runs.
 */
package com.dorroro.setting.views.account.trakt

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.dorroro.setting.viewmodel.TraktLoginViewModel
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import databinding.TraktLoginFragmentBinding
import javax.inject.Inject

@AndroidEntryPoint
class TraktLoginFragment : BaseFragment<TraktLoginFragmentBinding>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.trakt_login_fragment
    val viewModel by viewModels<TraktLoginViewModel>()
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var gson: Gson

    var dialog: AlertDialog? = null

    override fun onClick(v: View?) {
        // Only the web-view and device-code paths show the progress indicator before calling the
        // view model; the browser path starts without it.
        when (v?.id) {
            R.id.btn_auth_webbrowser -> {
                viewModel.startWebBrowserAuth()
            }
            R.id.btn_auth_webview -> {
                binding.progress.show()
                viewModel.startWebViewAuth()
            }
            R.id.btn_auth_device_code -> {
                binding.progress.show()
                viewModel.getDeviceCode()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.deviceCodeLiveData.observe(this, TraktLoginDeviceCodeHandler(this))
        viewModel.accessTokenLiveData.observe(this, TraktLoginTokenHandler(this))
        viewModel.settingsLiveData.observe(this, TraktLoginSettingsHandler(this))
        viewModel.progressLiveData.observe(this, TraktLoginProgressHandler(this))

        binding.btnAuthWebbrowser.setOnClickListener(this)
        binding.btnAuthWebview.setOnClickListener(this)
        binding.btnAuthDeviceCode.setOnClickListener(this)

        // Any arguments bundle asks for the token exchange, which runs only when the bundle has a
        // "code" entry.
        arguments?.run {
            val code = getString("code")
            val state = getString("state")
            viewModel.fetchAccessTokensAndFinish(code)
        }

        // Initial focus goes to the web-browser button, so key navigation starts from there.
        binding.btnAuthWebbrowser.requestFocus()
    }


    companion object {
        const val REQUEST_CODE = 0
    }

}
