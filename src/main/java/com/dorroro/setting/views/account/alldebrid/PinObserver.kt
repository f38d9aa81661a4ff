/*
 * Shows a received AllDebrid PIN by revealing the PIN container and the action button, setting the
 * PIN text, and making the button open the PIN's user URL in a browser.
 */
package com.dorroro.setting.views.account.alldebrid

import android.view.View
import com.domain.network.api.alldebrid.model.ADPin
import navigation.NavigationHelper

class PinObserver(val fragment: AllDebridLoginFragment) : (ADPin) -> Unit {
    override fun invoke(pin: ADPin) {
        fragment.binding.pinContainer.visibility = View.VISIBLE
        with(fragment.binding.actionButton) {
            visibility = View.VISIBLE
            // Each new PIN replaces this listener, so the button always opens the latest URL.
            setOnClickListener {
                fragment.context?.run {
                    NavigationHelper.openWebBrowser(
                        this, pin.data.userUrl.toString()
                    )
                }
            }
        }
        fragment.binding.pinText.text = pin.data.pin.toString()
    }
}
