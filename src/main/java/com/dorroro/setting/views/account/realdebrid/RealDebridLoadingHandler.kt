/*
 * Hides the login fragment's loading view, whatever Boolean it receives.
 */
package com.dorroro.setting.views.account.realdebrid

class RealDebridLoadingHandler(private val fragment: RealDebridLoginFragment) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        fragment.binding.loadingView.hide()
    }
}
