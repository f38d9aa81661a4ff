package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import androidx.core.os.bundleOf
import app.ui.ViewHelpers
import androidx.navigation.Navigation
import com.dorroro.ads.R
import model.DetailLink
import navigation.NavigationHelper

/**
 * Routes discovery item clicks by icon: the link icon opens the stream screen, and the play icon
 * loads streams.
 */
class MenuItemClickListener(val menuFragment: MenuDetailFragment) : DiscoveryAdapter.DiscoveryItemListener {

    override fun onItemClick(item: DetailLink) {
        if (item.icon == R.drawable.ic_link_black_24dp) {
            item.entity?.let { entity ->
                // The menu is in the drawer, outside the navigation host, so the host is found by its id.
                NavigationHelper.navigate(
                    Navigation.findNavController(menuFragment.requireActivity(), R.id.nav_host_fragment), R.id.streamFragment, bundleOf(
                        "entity" to entity,
                        "title" to ViewHelpers.displayTitle(entity),
                        "provider" to item.provider
                    )
                )
            }
            // Runs even when the item has no media, after any navigation.
            menuFragment.showMenuManagerFragment()
        } else if (item.icon == cloud.talrolor.sstream.R.drawable.ic_play_triangle) {
            this@MenuItemClickListener.menuFragment.viewModel.loadStreams(EmptyAction)
        } else {
            // A page link (TMDB, Trakt, IMDb, Metacritic) opens in the web-view screen.
            item.url?.let {
                NavigationHelper.navigate(
                    Navigation.findNavController(menuFragment.requireActivity(), R.id.nav_host_fragment),
                    cloud.talrolor.sstream.R.id.webViewFragment, bundleOf("url" to it, "title" to item.title)
                )
                menuFragment.showMenuManagerFragment()
            }
        }
    }

    // No-op callback for the stream loading request
    object EmptyAction : (() -> Unit) {
        override fun invoke() {
        }
    }
}
