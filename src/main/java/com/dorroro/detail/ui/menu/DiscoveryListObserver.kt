/*
 * On each new list of detail links, sets up the discover list with a vertical linear layout and a
 * DiscoveryAdapter whose clicks go to MenuItemClickListener. It binds the section's expand toggle
 * under the pref_discover_toggle key and submits the links.
 */
package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import model.DetailLink

class DiscoveryListObserver(private val fragment: MenuDetailFragment) : (List<DetailLink>) -> Unit {
    override fun invoke(it: List<DetailLink>) {
        // A new adapter replaces the old one on every emission, so each list is submitted to an
        // empty adapter.
        fragment.primaryAdapter = DiscoveryAdapter(MenuItemClickListener(fragment))
        fragment.binding.discoverItems.apply {
            layoutManager = LinearLayoutManager(fragment.requireContext())
            adapter = fragment.primaryAdapter
            MenuDetailFragment.bindSection(
                fragment,
                this,
                fragment.binding.titleDiscover,
                fragment.binding.iconExpandDiscover,
                "pref_discover_toggle"
            )
        }
        fragment.primaryAdapter.submitList(it)
    }
}
