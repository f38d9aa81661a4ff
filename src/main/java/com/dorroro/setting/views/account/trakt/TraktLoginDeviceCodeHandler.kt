/*
 * Turns a Trakt device code into the login step: it starts polling for an access token at the
 * code's interval, then shows a dialog with the user code filled into a string resource.
 * Confirming opens the verification URL in a Custom Tab, and runCatching swallows any failure to
 * launch it. The dialog is stored on the fragment so the token handler can dismiss it.
 */
package com.dorroro.setting.views.account.trakt

import android.content.DialogInterface
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import cloud.talrolor.sstream.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.uwetrottmann.trakt5.entities.DeviceCode

class TraktLoginDeviceCodeHandler(
  private val fragment: TraktLoginFragment
) : (DeviceCode) -> Unit {

  override fun invoke(deviceCode: DeviceCode) {
    val message = fragment.resources.getString(R.string.trakt_active_device_code_description)
    val dialogMessage = String.format(message, deviceCode.user_code)

    with(fragment.viewModel) {
      val deviceVerificationCode = deviceCode.device_code
      val pollInterval = deviceCode.interval.toInt()
      // Polling starts before the dialog is built, so the token can arrive while the dialog is
      // still open.
      pollAccessToken(pollInterval, deviceVerificationCode)
    }

    fragment.dialog = MaterialAlertDialogBuilder(
      fragment.requireContext()
    )
      .setTitle(R.string.active)
      .setMessage(dialogMessage)
      .setPositiveButton(R.string.confirm) { _: DialogInterface?, _: Int ->
        runCatching {
          val uri = deviceCode.verification_url.toUri()
          val options = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .build()
          options.launchUrl(
            fragment.requireContext(),
            uri
          )
        }
      }
      .show()
  }
}
