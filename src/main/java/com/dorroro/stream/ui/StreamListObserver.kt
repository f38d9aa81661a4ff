package com.dorroro.stream.ui

import android.view.View
import androidx.lifecycle.Observer
import com.domain.persistence.entities.StreamEntity

class StreamListObserver(private val fragment: StreamFragment) : Observer<MutableList<StreamEntity>> {
    override fun onChanged(value: MutableList<StreamEntity>) {
        // Sorts the observed list in place
        if(value.size > 1){
            // This reorders the ViewModel's own list, not a copy.
            value.sortWith(QualityComparator())
        }
        StreamFragment.setActionBarTitle(fragment, value.size, fragment.viewModel.loadTime.value)
        // The title uses the latest load time, which may still be null and show as 0s.
        fragment.adapter.submitList(value)
        // With no stream, the loading view keeps its current visibility.
        if (value.isNotEmpty()) {
            fragment.binding.loadingView.visibility = View.INVISIBLE
        }
    }
}
