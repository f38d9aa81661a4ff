/*
 * Shows a category's entities as a paged grid and sends taps on them to the movie, show or episode
 * detail screens. onViewCreated attaches the adapter and sizes the grid columns from the available
 * width. It also feeds PagingData from BrowseViewModel into the adapter and lets the adapter's
 * load state drive the loading view, the swipe indicator and the error snackbar. Swipe, refresh
 * requests and filter changes all call adapter.refresh. The filter menu is a HomeMenuFragment
 * created in onViewCreated and shown by the MenuFragment the activity holds under
 * MenuManagerFragmentTag, unless a listener set through newInstance takes filter selections
 * instead.
 */
package com.dorroro.home.ui.browse

import androidx.navigation.fragment.findNavController
import flows.CoroutineScopes
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.ui.ViewHelpers
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.paging.LoadState
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.dorroro.home.ui.browse.viewmodel.BrowseViewModel
import com.dorroro.home.ui.home.menu.HomeMenuFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.BrowseBinding
import adapters.BrowseAdapter
import app.base.BaseFragment
import app.menu.MenuFragment
import dialogs.ItemSelectionDialog
import timber.log.Timber
import com.domain.persistence.entities.EntityBase
import navigation.NavigationHelper
import kotlin.math.roundToInt

@AndroidEntryPoint
class BrowseFragment : BaseFragment<BrowseBinding>(), SwipeRefreshLayout.OnRefreshListener,
    MenuProvider, HomeMenuFragment.MenuFilterListener,
    ItemSelectionDialog.ItemSelectionListener {
    interface ItemClickListener {
        fun onItemClick(data: EntityBase?)
    }

    /**
     * Set only by newInstance and not stored in the arguments bundle. When it is non-null,
     * onFilterSelected hands the entity to it and never opens the filter menu.
     */
    var itemClickListener: ItemClickListener? = null
    /**
     * The menu is inflated only for categories that support sort and filter, so other categories
     * get no filter item to select.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (viewModel.categoryEntity.supportSortAndFilter()) {
            menuInflater.inflate(R.menu.browse_menu_list, menu)
            menu.findItem(R.id.menu_filter)
        }
    }

    override fun onRefreshRequested() = adapter.refresh()

    private val viewModel by viewModels<BrowseViewModel>()
    override fun getLayoutId(): Int = R.layout.fragment_browse
    /**
     * Created along with the fragment rather than with its view, so the adapter outlives each
     * view; onDestroyView detaches it to drop the RecyclerView's hold on it.
     */
    val adapter = BrowseAdapter(listener = this)

    companion object {
        const val initialPosition = 0

        /** A Browse page of [category] inside another screen, whose filter requests go to [listener]. */
        fun newInstance(category: CategoryEntity, listener: ItemClickListener) = BrowseFragment().apply {
            arguments = bundleOf("categoryEntity" to category, "title" to category.name)
            itemClickListener = listener
        }
    }

    override fun onFilterSelected(baseFilterItem: Any?) {
        // Any non-null value that is not an EntityBase throws ClassCastException here.
        val entity = baseFilterItem as EntityBase?
        if (itemClickListener != null) {
            itemClickListener?.onItemClick(entity)
        } else {
            // menuManager stays null until onViewCreated runs, so a selection that arrives earlier
            // without an itemClickListener does nothing.
            menuManager?.let {
                if (viewModel.categoryEntity.supportSortAndFilter()) {
                    var filterMenuFrag: MenuFragment? = null
                    // If no fragment carries this tag, or it is not a MenuFragment, filterMenuFrag
                    // stays null and no menu is shown.
                    val mgrFragment =
                        requireActivity().supportFragmentManager.findFragmentByTag(
                            "MenuManagerFragmentTag"
                        )
                    if (mgrFragment is MenuFragment) {
                        filterMenuFrag = mgrFragment
                    }
                    filterMenuFrag?.showMenu(it)
                } else {
                    // Categories without sort and filter support get an informational snackbar
                    // instead of the menu.
                    showSnackBarInfo(resources.getString(R.string.filter_not_supported))
                }
            }
        }
    }

    var menuManager: HomeMenuFragment? = null


    /**
     * The refresh restarts paging, and the load-state collector below clears the swipe indicator
     * once the refresh leaves Loading.
     */
    override fun onRefresh() = adapter.refresh()

    override fun onFilterChanged() = adapter.refresh()

    override fun onDestroyView() {
        // Clearing the adapter before super lets the destroyed RecyclerView let go of the
        // long-lived adapter.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener(this)
        // Fit as many columns as the available width allows
        context?.let { ctx ->
            val width = if (view.width > 0) view.width else ctx.resources.displayMetrics.widthPixels
            val cellSize = ctx.resources.getDimension(com.dorroro.ads.R.dimen.entity_width)
            val margin = ctx.resources.getDimension(com.dorroro.ads.R.dimen.entity_margin)
            // Rounds to the nearest whole column. For example, a width of 1080 with a cell of 150
            // and a margin of 8 gives 1080 / 166 ≈ 6.5, which rounds to 7 columns.
            val spanCount = (width / (cellSize + margin * 2)).roundToInt()
            // The layout must declare a GridLayoutManager on this RecyclerView; otherwise this
            // cast throws.
            val gridLayoutManager = binding.recyclerView.layoutManager as GridLayoutManager
            gridLayoutManager.spanCount = spanCount
            // Integer division spreads the width evenly, so continuing the example, 1080 / 7 gives
            // cells 154 wide.
            val actualCellWidth = width / spanCount
            adapter.cellWidth = actualCellWidth
        }

        // The spinner stays visible until the first refresh load stops being Loading.
        binding.loadingView.show()
        // Errors reported by the view model are ignored here
        ViewHelpers.observeWithView(this, viewModel.error) {}

        CoroutineScopes.lifecycleScope(viewLifecycleOwner).launchWhenCreated {
            // collectLatest cancels a pending submitData when newer PagingData arrives, so only
            // the latest generation reaches the adapter.
            CoroutineScopes.collectLatest(viewModel.pagingData) {
                adapter.submitData(it)
            }
        }

        CoroutineScopes.lifecycleScope(viewLifecycleOwner).launchWhenCreated {
            adapter.loadStateFlow.collect {
                Timber.d("Data:${it.append.endOfPaginationReached}")
                // Both NotLoading and Error end the spinner and the swipe indicator; an Error
                // refresh also shows its cause in a snackbar.
                if (it.refresh !is LoadState.Loading) {
                    binding.loadingView.hide()
                    binding.swipeRefresh.isRefreshing = false
                }
                (it.refresh as? LoadState.Error)?.let { error -> showSnackbarError(error.error) }
            }
        }

        // Because it is tied to viewLifecycleOwner with state RESUMED, the menu appears only while
        // the fragment is resumed and is removed when its view is destroyed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            androidx.lifecycle.Lifecycle.State.RESUMED
        )
        // A new menu fragment is made for each view, with this fragment as its listener, so filter
        // changes come back through onFilterChanged.
        menuManager = HomeMenuFragment()
        menuManager?.listener = this
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_filter -> {
                menuManager?.let {
                    var filterMenuFrag: MenuFragment? = null
                    val mgrFragment =
                        requireActivity().supportFragmentManager.findFragmentByTag(
                            "MenuManagerFragmentTag"
                        )
                    if (mgrFragment is MenuFragment) {
                        filterMenuFrag = mgrFragment
                    }
                    filterMenuFrag?.showMenu(it)
                }
                // The item counts as handled even when no MenuFragment was found to show the menu.
                true
            }

            else -> false
        }
    }


    override fun onEntityClick(data: Any?) {
        val entity = data as EntityBase?
        val navController = findNavController()
        // Each detail screen gets the entity under its own bundle key plus its title; null and any
        // other type leave navigation untouched.
        when (entity) {
            is MovieEntity -> {
                val bundle = bundleOf("movieEntity" to entity).apply {
                    putString("title",entity.general.title)
                }
                NavigationHelper.navigate(navController, com.dorroro.ads.R.id.movieDetailFragment, bundle)
            }
            is ShowEntity -> {
                val bundle = bundleOf("showEntity" to entity).apply {
                    putString("title", entity.general.title)
                }
                NavigationHelper.navigate(navController, com.dorroro.ads.R.id.showDetailFragment, bundle)
            }
            is EpisodeEntity -> {
                val bundle = bundleOf("episodeEntity" to entity).apply {
                    putString("title", entity.general.title)
                }
                NavigationHelper.navigate(navController, com.dorroro.ads.R.id.episodeDetailFragment, bundle)
            }
            else -> {}
        }
    }
}
