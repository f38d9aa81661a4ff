/*
 * Hides the fragment's progress bar when the observed value is zero and shows it for any positive
 * value; null, negative values or a missing bar change nothing.
 */
package com.dorroro.detail.ui

import androidx.core.widget.ContentLoadingProgressBar

class CreditProgressObserver(private val fragment: CreditDetailFragment) :
    (Int?) -> Unit {
    override fun invoke(value: Int?) {
        fragment.binding.progressBar?.let { progressBar: ContentLoadingProgressBar ->
            if (value != null && value == 0) progressBar.hide()

            if (value != null && value > 0) progressBar.show()
        }
    }

}
