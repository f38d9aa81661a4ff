/*
 * Reports a movie load error by wrapping only its message in a new Throwable for the error
 * snackbar; a null message becomes the text "null".
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class MovieErrorObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (Throwable) -> Unit {

    override fun invoke(error: Throwable) {

        with(fragment) {

            showSnackbarError(
                Throwable(error.message.toString())
            )
        }
    }
}
