/*
 * Hides the login progress indicator on each call, whatever the loading value.
 */
package com.dorroro.setting.views.account.trakt

class TraktLoginProgressHandler(
  private val fragment: TraktLoginFragment
) : (Boolean) -> Unit {

  override fun invoke(loading: Boolean) {
    fragment.binding.progress.hide()
  }

}
