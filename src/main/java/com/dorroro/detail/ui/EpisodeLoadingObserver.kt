/*
 * Maps a pending-load count to the episode progress bar: zero hides it and a positive count shows
 * it.
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class EpisodeLoadingObserver(
    private val fragment: EpisodeDetailFragment
) : Lambda<Unit>(1), (Int) -> Unit {

    override fun invoke(count: Int) {

        with(fragment) {

            val progressBar =
                binding.progressBar

            if (count == 0) {
                progressBar.hide()
            }

            // A negative count passes neither test, so the bar keeps whatever state it already
            // had.
            if (count > 0) {
                progressBar.show()
            }
        }
    }
}
