/*
 * Mirrors the paging adapter's source load states onto the fragment's loader, showing it while any
 * source load is running and hiding it otherwise.
 */
package com.dorroro.premiumservices.ui.views

import androidx.paging.LoadState
import kotlinx.coroutines.flow.collect

class RDDownloadedLoadStateCollector(private val fragment: RDDownloadedFragment) {
    suspend fun observe(){
        fragment.adapter.loadStateFlow.collect { loadStates ->
            val states = loadStates.source

            // Refresh, append and prepend are checked together, so one loading direction is enough
            // to keep the loader visible.
            if (
                states.refresh is LoadState.Loading ||
                states.append is LoadState.Loading ||
                states.prepend is LoadState.Loading
            ) {
                fragment.binding.loader.show()
            } else {
                fragment.binding.loader.hide()
            }

        }
    }
}
