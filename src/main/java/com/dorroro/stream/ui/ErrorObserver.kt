/*
 * Shows each error the view model emits as a snackbar on the fragment.
 */
package com.dorroro.stream.ui

import androidx.lifecycle.Observer

class ErrorObserver(private val fragment: StreamFragment) : Observer<Throwable> {
    override fun onChanged(value: Throwable) {
        fragment.showSnackbarError(value)
    }
}
