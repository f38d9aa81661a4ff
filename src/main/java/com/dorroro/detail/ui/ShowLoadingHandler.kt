/*
 * Hides the progress bar for 0 and shows it for positive values; negative values change nothing,
 * and null throws at the !! check.
 */
package com.dorroro.detail.ui

class ShowLoadingHandler(private val fragment: ShowDetailFragment) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        with(fragment.detailBinding.progressBar) {
            if (integer == 0) hide()
            if (integer!! > 0) show()
        }
    }
}
