package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.dorroro.ads.R
import items.ChangedEpisode
import navigation.safeNavigate

/**
 * Routes discovery item clicks by icon: the link icon opens the stream screen, and the play icon
 * loads streams.
 */
class MenuItemClickListener(val menuFragment: MenuDetailFragment) : DiscoveryAdapter.DiscoveryItemListener {

    override fun onItemClick(item: ChangedEpisode) {
        if (item.icon == R.drawable.ic_link_black_24dp) {
            item.media?.let { entity ->
                menuFragment.findNavController().safeNavigate(
                    R.id.streamFragment, bundleOf(
                        "entity" to entity,
                        "title" to entity.getDetailTitle()
                    )
                )
            }
            // Runs even when the item has no media, after any navigation.
            menuFragment.showMenuManagerFragment()
        } else if (item.icon == cloud.talrolor.sstream.R.drawable.ic_play_triangle) {
            this@MenuItemClickListener.menuFragment.viewModel.loadStreams(EmptyAction)
        }
    }

    // No-op callback for the stream loading request
    object EmptyAction : (() -> Unit) {
        override fun invoke() {
        }
    }
}
