/*
 * Shows each non-null message as a snackbar on the fragment and ignores null messages.
 */
package com.dorroro.detail.ui

class SnackBarMessageHandler(private val fragment: ShowDetailFragment) : (String?) -> Unit {
    override fun invoke(message: String?) {
        message?.let { showMessage ->
            fragment.showSnackBarInfo(showMessage)
        }
    }
}
