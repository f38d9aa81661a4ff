/*
 * Shows the movie progress bar while the count is positive and hides it for zero or any negative
 * value.
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class MovieLoadingObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (Int) -> Unit {

    override fun invoke(value: Int) {

        with(fragment) {
            if (value <= 0)
                binding.progressBar.hide()
            else
                binding.progressBar.show()
        }
    }
}
