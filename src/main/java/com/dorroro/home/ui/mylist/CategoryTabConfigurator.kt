/*
 * Labels each tab with the name of the category at the same position, so categories must match the
 * pager's pages in count and order.
 */
package com.dorroro.home.ui.mylist

import com.domain.persistence.entities.CategoryEntity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Names each My List tab after its category.
 */
class CategoryTabConfigurator(private val categories: List<CategoryEntity>) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = categories[position].name
    }
}
