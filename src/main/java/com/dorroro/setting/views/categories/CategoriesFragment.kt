/*
 * Lets the user switch between the TMDB, Trakt and local category tabs from a bottom navigation
 * bar, and marks each bar item with the number of items its tab reports. Each switch builds a new
 * CategoryTabFragment with the source in its arguments and this fragment as its listener. The
 * tab's reported counts flow back through onTabCountChanged into the badges. A one-time tip
 * snackbar is gated by a flag in SharedPreferences.
 */
package com.dorroro.setting.views.categories

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity.Source
import com.dorroro.setting.viewmodel.CategoriesViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentCategoriesBinding
import javax.inject.Inject

/**
 * Hosts the CategoryTabFragment of the chosen source and shows each source's item count as a badge
 * on its bottom navigation item.
 */
@AndroidEntryPoint
class CategoriesFragment : BaseFragment<FragmentCategoriesBinding>(),
    CategoryTabFragment.CategoryCountListener {

    private val viewModel by viewModels<CategoriesViewModel>()

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun getLayoutId() = R.layout.fragment_categories

    fun showCategoryTab(source: Source) {
        val categoryTabFragment = CategoryTabFragment()
        categoryTabFragment.arguments = bundleOf("source" to source.i)
        // Without this the tab's counts would never reach onTabCountChanged, and no badge would
        // update.
        categoryTabFragment.listener = this@CategoriesFragment
        // Replaces the tab shown before, so only the newest one stays in the container.
        childFragmentManager.beginTransaction()
            .replace(R.id.categoriesTabContainer, categoryTabFragment, categoryTabFragment::class.java.name)
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so the TMDB tab is shown first even when another item was
        // selected before.
        showCategoryTab(Source.TMDB)
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_tmdb -> {
                    showCategoryTab(Source.TMDB)
                }
                R.id.action_trakt -> {
                    showCategoryTab(Source.TRAKT)
                }
                R.id.action_custom -> {
                    showCategoryTab(Source.LOCAL)
                }
            }
            // Returning true keeps the tapped item selected; an unmatched id changes no tab but is
            // still accepted.
            true
        }
        // The flag is written only inside the callback given to showSnackBarInfo, so the tip comes
        // back on each view creation until that callback runs.
        if (!sharedPreferences.getBoolean("pref_categories_tip", false)) {
            val info = resources.getString(R.string.categories_tip)
            showSnackBarInfo(info, com.dorroro.ads.R.string.close) {
                sharedPreferences.edit { putBoolean("pref_categories_tip", true) }
            }
        }
    }

    /**
     * Finds the menu item that belongs to the source and sets its badge, e.g. TRAKT with count 3
     * gives action_trakt a visible badge of 3. A count of 0 stores 0 but hides the badge.
     */
    override fun onTabCountChanged(source: Source, count: Int) {
        val menu = binding.bottomNavigation.menu
        for (index in 0 until menu.size()) {
            val menuItem = menu.getItem(index)
            // reuse the item's badge if it already has one, otherwise create it; only the item
            // that matches the source reads it
            val badge by lazy {
                binding.bottomNavigation.getBadge(menuItem.itemId)
                    ?: binding.bottomNavigation.getOrCreateBadge(menuItem.itemId)
            }
            if (source == Source.TRAKT && menuItem.itemId == R.id.action_trakt) {
                badge.number = count
                badge.isVisible = count > 0
            } else if (source == Source.TMDB && menuItem.itemId == R.id.action_tmdb) {
                badge.number = count
                badge.isVisible = count > 0
            } else if (source == Source.LOCAL && menuItem.itemId == R.id.action_custom) {
                badge.number = count
                badge.isVisible = count > 0
            }
        }
    }
}
