/*
 * Shows the fragment's loading progress when the count is above zero and hides it at zero.
 */
package com.dorroro.detail.ui

class VideosLoadingObserver(private val fragment: VideosFragment) : (Int?) -> Unit {
    override fun invoke(refreshing: Int?) {
        fragment.binding.loadingProgress?.let {
            if (refreshing == 0) it.hide()
            if (refreshing!! > 0) it.show()
        }
    }
}
