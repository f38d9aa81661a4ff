/*
 * Forwards each error it is given to the fragment's showSnackbarError, passing only the error.
 */
package com.dorroro.premiumservices.ui.views

class RDTorrentErrorHandler(private val fragment: RDTorrentFragment): (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        fragment.showSnackbarError(error)
    }
}
