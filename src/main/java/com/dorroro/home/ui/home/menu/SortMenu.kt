/*
 * Builds one button per entry in orders, labelled from home_sort_labels at the same index.
 * Clicking a button sends that order's string to the listener and pops the menu.
 */
package com.dorroro.home.ui.home.menu

import android.os.Bundle
import android.view.View
import app.base.BaseMenuFragment
import cloud.talrolor.sstream.R
import com.google.android.material.button.MaterialButton
import com.uwetrottmann.tmdb2.enumerations.SortBy
import databinding.MenuChoicesBinding

/**
 * The sort orders of Browse's side menu; the pick goes to the listener (a (String?) -> Unit taking
 * TMDB's sort_by value, null for TMDB's own order) and the menu closes.
 */
class SortMenu : BaseMenuFragment<MenuChoicesBinding>() {
    /**
     * Index 0 is null and is sent as null. home_sort_labels needs at least these seven entries, in
     * this order.
     */
    private val orders = listOf(
        null, SortBy.POPULARITY_DESC, SortBy.VOTE_AVERAGE_DESC, SortBy.VOTE_COUNT_DESC,
        SortBy.RELEASE_DATE_DESC, SortBy.RELEASE_DATE_ASC, SortBy.ORIGINAL_TITLE_ASC
    )

    override fun getLayoutId(): Int = R.layout.menu_choices

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.setText(R.string.home_sort)
        val labels = resources.getStringArray(R.array.home_sort_labels)
        orders.forEachIndexed { index, order ->
            val button = MaterialButton(requireContext())
            button.text = labels[index]
            button.setOnClickListener {
                // Generics are erased, so the cast only checks that listener is a one-argument
                // function. A listener that is not one receives nothing, yet the menu still
                // closes.
                @Suppress("UNCHECKED_CAST")
                (listener as? (String?) -> Unit)?.invoke(order?.toString())
                parentFragmentManager.popBackStack()
            }
            binding.options.addView(button)
        }
    }
}
