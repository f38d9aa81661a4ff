/*
 * Drives the AllDebrid PIN login screen from its view model's state. Four observer objects each
 * keep a reference to this fragment: errors become snackbars, a received PIN is shown with a
 * button that opens its user URL, a loaded user replaces this screen with the preference screen,
 * and the loading count toggles the progress bar.
 */
package com.dorroro.setting.views.account.alldebrid

import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.fragment.app.viewModels
import app.base.BaseFragment as BaseBindingFragment
import cloud.talrolor.sstream.R
import com.dorroro.setting.viewmodel.AllDebridViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.AlldebridLoginFragmentBinding

@AndroidEntryPoint
class AllDebridLoginFragment : BaseBindingFragment<AlldebridLoginFragmentBinding>() {
    companion object {
        const val REQUEST_CODE = 0
    }

    override fun getLayoutId(): Int = R.layout.alldebird_login_fragment


    /**
     * Scoped to this fragment by viewModels(), and read by the observers wired up below.
     */
    val viewModel: AllDebridViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bind the view model's live data to the screen
        ViewHelpers.observeWithView(this, viewModel.error, ErrorObserver(this))
        ViewHelpers.observeWithView(this, viewModel.pinLiveData, PinObserver(this))
        ViewHelpers.observeWithView(this, viewModel.userLiveData, LoginSuccessObserver(this))
        ViewHelpers.observeWithView(this, viewModel.loadingCount, ProgressObserver(this))
    }
}
