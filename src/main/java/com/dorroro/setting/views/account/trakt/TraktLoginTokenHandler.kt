package com.dorroro.setting.views.account.trakt

import com.uwetrottmann.trakt5.entities.AccessToken

class TraktLoginTokenHandler(
  private val fragment: TraktLoginFragment
) : (AccessToken) -> Unit {

  /**
   * Stops the spinner. Calls getUserSetting only when the view model reports a token, and
   * dismisses the activation dialog in every case.
   */
  override fun invoke(accessToken: AccessToken) {

    fragment.binding.progress.hide()
    val viewModel = fragment.viewModel
    if (viewModel.getAccessToken() != null) {
      viewModel.getUserSetting()
    }
    fragment.dialog?.dismiss()
  }

}
