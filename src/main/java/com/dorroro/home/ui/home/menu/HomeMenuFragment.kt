/*
 * Binds three buttons to the injected sort and filter state. onViewCreated wires the buttons and
 * fills in their labels. Each nested callback class writes one value and then calls changed, which
 * repaints the labels and tells a MenuFilterListener parent. SortOrderCallback writes sort.value,
 * YearFilterCallback writes primaryFilter and OnVoteSelected writes secondaryFilter.
 */
package com.dorroro.home.ui.home.menu

import android.os.Bundle
import android.view.View
import app.base.BaseMenuFragment
import app.menu.ClickListener
import app.ui.SharedClickHandler
import cloud.talrolor.sstream.R
import com.dorroro.ads.ClickDispatcher
import dagger.hilt.android.AndroidEntryPoint
import databinding.MenuHomeFilterBinding
import javax.inject.Inject
import options.FilterOption
import options.SortOption

/**
 * Browse's side menu: the sort order, the release year and the lowest vote average of the list.
 * Its listener (a [MenuFilterListener]) reloads the list after each change.
 */
@AndroidEntryPoint
class HomeMenuFragment : BaseMenuFragment<MenuHomeFilterBinding>() {

    interface MenuFilterListener {
        fun onFilterSelected(baseFilterItem: Any?)

        /** The sort order or a filter changed. */
        fun onFilterChanged()
    }

    @Inject
    lateinit var sort: SortOption

    @Inject
    lateinit var filter: FilterOption

    /** The sort orders, opened over this menu. */
    val menu = SortMenu()

    override fun getLayoutId(): Int = R.layout.menu_home_filter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.sortButton.setOnClickListener(SharedClickHandler(this, 5))
        binding.yearButton.setOnClickListener(ClickDispatcher(this, 6))
        binding.voteButton.setOnClickListener(ClickListener(this, 6))
        showValues()
    }

    /**
     * A null value reads as the home_any string. The vote shows as a lower bound; for example,
     * secondaryFilter 7 gives "≥ 7", and a primaryFilter of 2020 shows as 2020.
     */
    private fun showValues() {
        val any = getString(R.string.home_any)
        binding.sortButton.text = getString(R.string.home_sort_by, sort.value ?: any)
        binding.yearButton.text = getString(R.string.home_year, filter.primaryFilter?.toString() ?: any)
        binding.voteButton.text = getString(R.string.home_vote, filter.secondaryFilter?.let { "\u2265 $it" } ?: any)
    }

    private fun changed() {
        // Labels are repainted only while a view exists. The listener is notified either way, and
        // is skipped if it is not a MenuFilterListener.
        if (view != null) showValues()
        (listener as? MenuFilterListener)?.onFilterChanged()
    }

    /** Takes the sort order picked in [menu]. */
    class SortOrderCallback(private val fragment: HomeMenuFragment) : (String?) -> Unit {
        override fun invoke(value: String?) {
            fragment.sort.value = value
            fragment.changed()
        }
    }

    class OnVoteSelected(private val fragment: HomeMenuFragment) : (Int?) -> Unit {
        /**
         * Stores the picked vote value, null included, as secondaryFilter before notifying.
         */
        override fun invoke(value: Int?) {
            fragment.filter.secondaryFilter = value
            fragment.changed()
        }
    }

    class YearFilterCallback(private val fragment: HomeMenuFragment) : (Int?) -> Unit {
        /**
         * Stores the picked year, null included, as primaryFilter before notifying.
         */
        override fun invoke(value: Int?) {
            fragment.filter.primaryFilter = value
            fragment.changed()
        }
    }
}
