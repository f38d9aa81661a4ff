package com.dorroro.premiumservices.ui.views

// Shows the received error in a snackbar
class ShowErrorAction(private val fragment: RDDownloadedFragment) : Function1<Throwable?, Unit> {
    override fun invoke(error: Throwable?) {
        // The error must not be null, or this throws.
        fragment.showSnackbarError(error!!)
    }
}
