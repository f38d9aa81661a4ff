/*
 * Each emitted link list rebuilds the scraper section. It creates a new adapter kept as
 * secondaryAdapter, sets a vertical layout, binds the header under pref_scraper_toggle, and then
 * submits the list.
 */
package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import model.DetailLink

/**
 * Shows the scraper rows in the menu's scraper section.
 */
class ScraperListObserver(private val fragment: MenuDetailFragment) : (List<DetailLink>) -> Unit {
    override fun invoke(links: List<DetailLink>) {
        fragment.secondaryAdapter = DiscoveryAdapter(MenuItemClickListener(fragment))
        fragment.binding.scraperItems.apply {
            layoutManager = LinearLayoutManager(fragment.requireContext())
            adapter = fragment.secondaryAdapter
            MenuDetailFragment.bindSection(
                fragment, this, fragment.binding.titleScrapers, fragment.binding.iconExpandScrapers, "pref_scraper_toggle"
            )
        }
        // Submitted after the new adapter is attached, so the rows reach the adapter the list
        // shows.
        fragment.secondaryAdapter.submitList(links)
    }
}
