/*
 * Rebuilds the action bar title when the load time changes, using the current stream count.
 */
package com.dorroro.stream.ui

import androidx.lifecycle.Observer

class DurationObserver(private val fragment: StreamFragment) : Observer<Long?> {
    override fun onChanged(value: Long?) {
        StreamFragment.setActionBarTitle(fragment,
            fragment.viewModel.streamList.value?.size, value)
    }
}
