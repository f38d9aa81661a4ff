/*
 * Shows a non-null message as an info snackbar on the episode fragment; a null message is ignored,
 * so clearing it shows nothing.
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class EpisodeMessageObserver(
    private val fragment: EpisodeDetailFragment
) : Lambda<Unit>(1), (String?) -> Unit {

    override fun invoke(message: String?) {

        with(fragment) {

            message?.let { msg ->
                showSnackBarInfo(msg)
            }
        }
    }
}
