/*
 * Shows the progress bar while the loading count is positive and hides it at zero, so a count of 2
 * keeps it visible until both loads finish; negative values leave it unchanged.
 */
package com.dorroro.setting.views.account.alldebrid

class ProgressObserver(val fragment: AllDebridLoginFragment) : (Int) -> Unit {
    override fun invoke(integer: Int) {
        with(fragment.binding.progressBar) {
            if (integer == 0) hide()
            if (integer > 0) show()
        }
    }
}
