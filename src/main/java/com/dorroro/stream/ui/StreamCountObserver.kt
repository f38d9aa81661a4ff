/*
 * Treats the loading counter as pending work: a positive count shows the progress bar, while zero
 * or below hides it and, if the adapter holds no items, swaps the loading view for a "No stream
 * found" empty view.
 */
package com.dorroro.stream.ui

import android.view.View
import androidx.lifecycle.Observer

class StreamCountObserver(private val fragment: StreamFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        val progressBar = fragment.binding.progressBar
        if (value <= 0) {
            progressBar.hide()
            if(fragment.adapter.itemCount == 0){
                fragment.binding.emptyView.setContentText("No stream found")
                fragment.binding.emptyView.visibility = View.VISIBLE
                fragment.binding.loadingView.visibility = View.GONE
            }
        } else {
            progressBar.show()
        }
    }
}
