/*
 * Each emitted link list rebuilds the extra-links section. It creates a new adapter kept on the
 * fragment as tertiaryAdapter, sets a vertical layout, binds the section header to the toggle key
 * pref_extra_toggle, and then submits the list.
 */
package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import model.DetailLink

/**
 * Shows the extension providers' rows in the menu's extra-links section.
 */
class ExtraLinksObserver(private val fragment: MenuDetailFragment) : (List<DetailLink>) -> Unit {
    override fun invoke(links: List<DetailLink>) {
        // Replaced on every emission; clicks on rows go to MenuItemClickListener.
        fragment.tertiaryAdapter = DiscoveryAdapter(MenuItemClickListener(fragment))
        fragment.binding.extraItems.apply {
            layoutManager = LinearLayoutManager(fragment.requireContext())
            adapter = fragment.tertiaryAdapter
            MenuDetailFragment.bindSection(
                fragment, this, fragment.binding.titleExtra, fragment.binding.iconExpandExtra, "pref_extra_toggle"
            )
        }
        fragment.tertiaryAdapter.submitList(links)
    }
}
