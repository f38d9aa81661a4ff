/*
 * Shows the user's Real-Debrid downloads as a paged, swipe-to-refresh list, announces the name and
 * size of a selected item in a snackbar, and plays an item by passing its download URL to the
 * shared player. Once the view exists, three coroutines tied to the view lifecycle run side by
 * side: one feeds paging data into the adapter, one starts the load-state collector, and one
 * drives the refresh spinner. A swipe or refresh call reloads the adapter, which then emits new
 * load states back to that spinner.
 */
package com.dorroro.premiumservices.ui.views

import adapters.RDDownloadedAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.base.BaseFragment as BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.talrolor.sstream.R
import com.domain.network.api.realdebrid.model.RealDebridDownloadedObjectItem
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.persistence.entities.StreamEntity
import com.dorroro.player.PlayerManager
import com.dorroro.premiumservices.ui.viewmodels.RDDownloadPagingViewModel
import databinding.DownloadedFragmentBinding
import decorations.DividerItemDecoration as DividerDecoration
import dialogs.ItemSelectionDialog
import extensions.showSnackBarInfo
import kotlinx.coroutines.flow.collectLatest
import playback.PlaybackRequest

@AndroidEntryPoint
class RDDownloadedFragment : BaseBindingFragment<DownloadedFragmentBinding>(), SwipeRefreshLayout.OnRefreshListener,
    RealDebridLinksBottomSheet.LinkSelectListener, ItemSelectionDialog.ItemSelectionListener {

    /**
     * Set in onViewCreated, so a refresh or other access before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: RDDownloadedAdapter

    override fun onLinkSelected(unRestrictObject: UnRestrictCheckObject) {
        showSnackBarInfo(unRestrictObject.link.toString())
    }


    override fun onItemSelected(obj: Any?) {
        // The unchecked cast throws for null or any other item type.
        val item = obj as RealDebridDownloadedObjectItem
        // A null filesize is formatted as 0.
        showSnackBarInfo("${item.filename} (${util.AppFeatures.formatSize(item.filesize ?: 0)})")
    }

    override fun onItemPlay(obj: Any?) {
        val item = obj as RealDebridDownloadedObjectItem
        // The download URL serves as both the stream source and its resolved URL, so the player
        // gets it directly; playback starts at position 0L.
        val streamEntity = StreamEntity(item.download)
        streamEntity.resolvedUrl = item.download
        val playbackRequest = PlaybackRequest(streamEntity, item.filename, null, 0L)
        PlayerManager.getInstance().play(playbackRequest, parentFragmentManager)
    }

    override fun onRefresh() {
        adapter.refresh()
    }



    val viewModel: RDDownloadPagingViewModel by viewModels()

    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Clears the RecyclerView's adapter reference before the view is torn down.
        binding.recyclerView.adapter = null
        super.onDestroyView()

    }

    override fun onPause() {
        super.onPause()
        // Swipe-to-refresh stays off while paused and is switched back on in onResume.
        binding.swipeRefresh.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        binding.swipeRefresh.isEnabled = true
    }

    override fun getLayoutId(): Int {
        return R.layout.realdedrid_downloaded_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RDDownloadedAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener(this)

        binding.recyclerView.addItemDecoration(DividerDecoration(requireContext()))
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // collectLatest drops an unfinished submit when newer PagingData arrives.
            viewModel.pagingData.collectLatest {
                adapter.submitData(viewLifecycleOwner.lifecycle, it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated { RDDownloadedLoadStateCollector(this@RDDownloadedFragment).observe() }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            adapter.loadStateFlow.collectLatest { loadState ->
                loadState.refresh.let {
                    // Only the refresh state drives the spinner, so append loads at the end of the
                    // list never show it.
                    binding.swipeRefresh.isRefreshing = it is LoadState.Loading
                }
            }
        }
    }
}
