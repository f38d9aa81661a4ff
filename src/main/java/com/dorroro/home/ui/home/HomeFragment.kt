/*
 * Shows the home screen as a vertical list of panels through PanelAdapter, with a loading bar, a
 * banner ad and, when enabled, the update-check worker's status. A menu provider tied to the view
 * lifecycle adds a search view with suggestions and an entry to the categories screen. The adapter
 * calls back into onHomeData, onNavigate and onScrollTo: these either ask HomeViewModel to load a
 * panel's content or navigate to the browse or Trakt login screens. onViewCreated attaches all
 * observers before calling loadWhatsNext.
 */
package com.dorroro.home.ui.home

import android.app.SearchManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.ui.ViewHelpers
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.WorkManager
import cloud.talrolor.sstream.R
import com.domain.usecases.HomeData
import com.dorroro.ads.AdFormat
import com.dorroro.ads.AdManager
import com.dorroro.ads.AdRequest
import com.dorroro.home.ui.home.viewmodel.HomeViewModel
import util.AppFeatures
import app.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentHomeBinding
import com.dorroro.home.data.CategoryData
import com.dorroro.home.data.StatsData
import com.dorroro.home.data.TraktPromotionData
import javax.inject.Inject
import logging.AppLogger
import menu.MenuItemClickHandler
import com.domain.persistence.entities.EntityBase
import navigation.NavigationHelper
import panel.PanelAdapter
import ui.ViewClickListener

@AndroidEntryPoint
class HomeFragment : BaseFragment<FragmentHomeBinding>(), PanelAdapter.Listener,
    MenuProvider

{
    private val viewModel: HomeViewModel by viewModels()
    lateinit var panelAdapter: PanelAdapter

    // Setter injection: Hilt sets these fields when the fragment attaches, before any view
    // callback uses them.
    @set:Inject
    lateinit var sharedPreferences: SharedPreferences
    // Assigned only in onCreateMenu, so reading it before the menu is created throws.
    lateinit var searchView: SearchView

    @set:Inject
    lateinit var adManager: AdManager
    override fun getLayoutId(): Int = R.layout.fragment_home

    // Scrolls smoothly to the adapter position the panel reports; the entity itself is not used.
    override fun onScrollTo(entity: EntityBase, position: Int) {
        binding.recyclerView.smoothScrollToPosition(position)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first keeps repeated menu creation from adding the same items twice.
        menu.clear()
        menuInflater.inflate(R.menu.home_menu_list, menu)
        val menuSearch = menu.findItem(R.id.home_search)
        searchView = menuSearch.actionView as SearchView
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Uses the activity's searchable configuration, so searches and suggestions go through
        // that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView.setIconifiedByDefault(true)
        searchView.setOnSuggestionListener(SearchSuggestionListener(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Because it is tied to viewLifecycleOwner at RESUMED, the menu items show only while the
        // view is resumed and are removed once it leaves that state or is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the old views be released, since panelAdapter can outlive
        // this view.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        // A banner ad is requested into adContainer on every resume.
        adManager.loadAds(AdRequest(AdFormat.BANNER, container = binding.adContainer))
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panelAdapter = PanelAdapter(this)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = panelAdapter
        // bottomAppBar and progressBar are nullable in the binding, so they exist only in some
        // layout variants and are reached with safe calls.
        binding.bottomAppBar?.setFabAlignmentModeAndReplaceMenu(1, R.menu.home_buttombar_menu)
        binding.actionButton.setOnClickListener(ViewClickListener(this, 7))
        binding.bottomAppBar?.setOnMenuItemClickListener(MenuItemClickHandler(this, 1))
        ViewHelpers.observeWithView(this, viewModel.loadingCount) { progress: Int? ->
            binding.progressBar?.let {
                // A count of 0 hides the bar, and any positive count shows it.
                if (progress == 0) it.hide()
                if (progress!! > 0) it.show()
            }
        }
        ViewHelpers.observeWithView(this, viewModel.statsUpdates, StatsUpdateObserver.INSTANCE)
        // Watch the update-check worker only when automatic update checks are enabled.
        if (sharedPreferences.getBoolean("pref_auto_check_update", true) && !AppFeatures.skipUpdateCheck) {
            ViewHelpers.observeWithView(
                this,
                WorkManager.getInstance(requireContext())
                    .getWorkInfosForUniqueWorkLiveData("check_new_version_woker"),
                UpdateWorkObserver(this@HomeFragment)
            )
        }

        // Observers go on before loadWhatsNext, so they get the first values it produces.
        ViewHelpers.observeWithView(this, viewModel.loadedCategoryIds, CategoryIdsObserver(this))
        ViewHelpers.observeWithView(this, viewModel.homeData, HomeDataObserver(this))
        viewModel.loadWhatsNext()
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    // Logs which kind of panel reported data, then asks the view model to load that panel's
    // content.
    override fun onHomeData(data: HomeData) {
        when (data) {
            is CategoryData -> AppLogger.logger(data.category.name)
            is StatsData -> AppLogger.logger("StatsData")
            is TraktPromotionData -> AppLogger.logger("TraktPromotionData")
        }
        viewModel.loadCategory(data, false)
    }

    private companion object {
        const val defaultIndex = 0
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only add_list is reported as handled: it opens the categories screen. Other items return
        // false, so other menu handlers can take them.
        if (menuItem.itemId == R.id.add_list) {
            NavigationHelper.navigate(findNavController(), com.dorroro.ads.R.id.categoriesFragment)
        }
        return menuItem.itemId == R.id.add_list
    }

    override fun onMenuClosed(menu: Menu) {

    }

    // A category opens the browse screen with the category under "categoryEntity", the key
    // BrowseViewModel reads from its saved state, and its name as the title. Stats panels do
    // nothing, and the Trakt promotion opens the Trakt login screen.
    override fun onNavigate(data: HomeData) {
        when (data) {
            is CategoryData -> data.category.run {
                NavigationHelper.navigate(
                    direction = com.dorroro.ads.R.id.browseFragment,
                    bundle = bundleOf("categoryEntity" to this, "title" to this.name),
                    controller = findNavController()
                )
            }

            is StatsData -> {}
            is TraktPromotionData -> {
                NavigationHelper.navigate(
                    direction = com.dorroro.ads.R.id.traktLoginFragment,
                    controller = findNavController()
                )
            }

            else -> TODO("Not yet implemented")
        }
    }

}
