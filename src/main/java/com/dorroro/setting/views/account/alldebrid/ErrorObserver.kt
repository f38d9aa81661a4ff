/*
 * Forwards each error the login view model emits to the login fragment's snackbar.
 */
package com.dorroro.setting.views.account.alldebrid

class ErrorObserver(val fragment: AllDebridLoginFragment) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        fragment.showSnackbarError(throwable)
    }
}
