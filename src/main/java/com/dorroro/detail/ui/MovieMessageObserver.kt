/*
 * Shows a non-null message as an info snackbar on the movie fragment; a null message is ignored.
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class MovieMessageObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (String?) -> Unit {

    override fun invoke(message: String?) {

        with(fragment) {

            message?.let { msg ->
                showSnackBarInfo(msg)
            }
        }
    }
}
