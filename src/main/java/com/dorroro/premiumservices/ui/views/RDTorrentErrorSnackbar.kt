/*
 * Shows each error through the fragment's snackbar, passing the links sheet's view, which is null
 * when no sheet is set.
 */
package com.dorroro.premiumservices.ui.views

class RDTorrentErrorSnackbar(private val fragment: RDTorrentFragment):
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        fragment.showSnackbarError(error, fragment.linksSheet?.view)
    }

}
