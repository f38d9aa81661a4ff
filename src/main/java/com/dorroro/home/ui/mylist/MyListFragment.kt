/*
 * Shows one browse page per category in a ViewPager2 with matching tabs, and rebuilds the pager
 * adapter and the tab mediator each time the view model emits a category list. The fragment adds
 * its own menu while resumed. The filter item opens a filter menu through a fragment found by tag.
 * The sync item goes to sync when a stored access token exists, and otherwise offers a way to the
 * accounts screen. On resume every child page refreshes its adapter, and the same token decides
 * whether the login prompt is visible.
 */
package com.dorroro.home.ui.mylist

import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuHost
import app.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.dorroro.home.ui.browse.BrowseFragment
import com.dorroro.home.ui.home.menu.MenuFilter
import com.dorroro.home.ui.mylist.viewmodel.MyListViewModel
import com.google.android.material.tabs.TabLayoutMediator
import databinding.FragmentMylistBinding
import com.domain.persistence.entities.EntityBase
import javax.inject.Inject
import app.menu.MenuFragment
import navigation.NavigationHelper

@AndroidEntryPoint
class MyListFragment : BaseFragment<FragmentMylistBinding>(), MenuProvider {

    private val viewModel by viewModels<MyListViewModel>()
    /**
     * Kept so the previous mediator can be detached before a new one links the tabs to a replaced
     * adapter.
     */
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Read for the token under the key trakt.access_token, both when a menu item is handled and
     * when the view is created.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    companion object {
        const val initialTab = 0
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.mylist_menu, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onMenuClosed(menu: Menu) {}

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_filter -> {
                // If no fragment has this tag, or it is not a MenuFragment, the as? cast yields
                // null and nothing is shown, but the item still counts as handled.
                val menuFragment = requireActivity().supportFragmentManager
                    .findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment
                menuFragment?.showMenu(MenuFilter())
                return true
            }

            R.id.menu_sync -> {
                val trakToken = sharedPreferences.getString("trakt.access_token", null)
                // A null token and an empty token both count as no account, so the snackbar offers
                // the accounts screen instead of starting sync.
                if (trakToken.isNullOrEmpty())
                    showSnackbarWithAction(
                        Throwable(resources.getString(R.string.no_trakt_account)),
                        R.string.goto_setting
                    ) {
                        NavigationHelper.navigate(
                            findNavController(),
                            com.dorroro.ads.R.id.accountsFragment
                        )
                    }
                else {
                    NavigationHelper.navigate(
                        findNavController(),
                        com.dorroro.ads.R.id.traktSyncFragment
                    )
                }
                return true
            }
        }
        // Ids not handled above return false so the menu host can offer them to other providers.
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mylist
    }

    override fun onResume() {
        val adapter = binding.viewPager.adapter as MyPagerAdapter
        // Each child fragment is hard-cast to BrowseFragment, so this loop requires that the child
        // manager holds only pages made by MyPagerAdapter.
        for (i in childFragmentManager.fragments) {
            val browseFragment = i as BrowseFragment
            browseFragment.adapter.refresh()
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MenuHost).addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // Each new category list replaces the adapter and the tab mediator, so tabs and pages keep
        // the same order.
        observe(viewModel.categories) { categories ->
            binding.viewPager.adapter = MyPagerAdapter(childFragmentManager, lifecycle, categories)
            tabMediator?.detach()
            tabMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager, CategoryTabConfigurator(categories)).apply { attach() }
        }
        val trakToken = sharedPreferences.getString("trakt.access_token", null)
        // loginPrompt and syncButton are nullable bindings, so these lines do nothing in layouts
        // without them; visibility is set once here and is not updated later when the token
        // changes.
        binding.loginPrompt?.visibility = if (trakToken.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.loginPrompt?.setOnClickListener {
                findNavController().navigate(com.dorroro.ads.R.id.accountsFragment)
        }
        binding.syncButton?.setOnClickListener {
            findNavController().navigate(com.dorroro.ads.R.id.traktSyncFragment)
        }
    }

    /**
     * Declared inner so it can call the fragment's requireActivity(); it also serves as the click
     * listener passed to every page.
     */
    inner class MyPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        private val categories: List<CategoryEntity>
    ) :
        FragmentStateAdapter(fragmentManager, lifecycle), BrowseFragment.ItemClickListener {

        override fun onItemClick(item: EntityBase?) {
            val menuFragment = requireActivity().supportFragmentManager
                .findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment
            menuFragment?.showMenu(MenuFilter())
        }

        override fun createFragment(position: Int): Fragment {
            // position runs from 0 until categories.size, so position 2 shows the third category.
            return BrowseFragment.newInstance(categories[position], this)
        }

        override fun getItemCount(): Int {
            return categories.size
        }
    }
}
