/*
 * Shows the user's Real-Debrid torrents in a paged list and connects that list to adding magnets
 * and streaming finished downloads. Paged data from the paging view model goes to the adapter,
 * whose status callbacks ask the torrent view model to check a downloaded torrent's links. The
 * checked links open a selection sheet, a chosen link is resolved, and the resolved link goes to
 * the stream player. Adding a magnet goes from the menu to the dialog, then to addMagnetUrl, and
 * the addedTorrent emission refreshes the list.
 */
package com.dorroro.premiumservices.ui.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.ui.ViewHelpers
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.talrolor.sstream.R
import com.domain.network.api.realdebrid.model.RealDebridTorrentInfoObject
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.persistence.entities.PremiumType
import com.dorroro.premiumservices.ui.viewmodels.RDTorrentPagingViewModel
import com.dorroro.premiumservices.ui.viewmodels.RDTorrentViewModel
import adapters.RDTorrentAdapter
import app.base.BaseFragment
import opensubtitles.OpenSubtitlesClient
import databinding.TorrentFragmentBinding
import decorations.DividerItemDecoration
import dialogs.ItemSelectionDialog
import kotlinx.coroutines.flow.collectLatest
import com.domain.persistence.entities.EntityBase
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RDTorrentFragment : BaseFragment<TorrentFragmentBinding>(),
    SwipeRefreshLayout.OnRefreshListener, AddMagnetDialogFragment.OnMagnetSubmittedListener,
    RealDebridLinksBottomSheet.LinkSelectListener, MenuProvider,
    ItemSelectionDialog.ItemSelectionListener {
    override fun getLayoutId(): Int {
        return R.layout.realdedrid_torrent_fragment
    }

    val pagingViewModel by viewModels<RDTorrentPagingViewModel>()
    private val viewModel by viewModels<RDTorrentViewModel>()

    /**
     * Assigned only in onViewCreated, so onRefresh and the collectors must not touch it earlier or
     * they throw UninitializedPropertyAccessException.
     */
    lateinit var adapter: RDTorrentAdapter

    /**
     * A sheet held here is dismissed before a new batch of checked links is shown, so two sheets
     * do not stack.
     */
    var linksSheet: RealDebridLinksBottomSheet? = null

    private var openSubtitlesClient: OpenSubtitlesClient? = null

    override fun onRefresh() {
        adapter.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Enable the options menu
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Detaches the adapter, which holds this fragment, so the destroyed view's RecyclerView no
        // longer references it.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = RDTorrentAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        val dividerItemDecoration =
            DividerItemDecoration(requireContext())
        binding.recyclerView.addItemDecoration(dividerItemDecoration)

        ViewHelpers.observeWithView(this, pagingViewModel.error) { error ->
            showSnackbarError(error)
        }

        // Only a failed refresh reacts, with a snackbar; the Loading and NotLoading states are
        // deliberately ignored.
        lifecycleScope.launchWhenCreated {

            adapter.loadStateFlow
                .collect {
                    when (val refresh = it.refresh) {
                        is LoadState.Loading -> {

                        }

                        is LoadState.NotLoading -> {

                        }

                        is LoadState.Error -> {
                            showSnackbarError(refresh.error)
                        }
                    }
                }

        }

        lifecycleScope.launchWhenCreated { RDTorrentLoadStateCollector(this@RDTorrentFragment).observe() }

        // collectLatest cancels an unfinished submitData when newer PagingData arrives, so the
        // adapter always ends on the newest stream.
        lifecycleScope.launchWhenCreated {
            pagingViewModel.pagingData.collectLatest {
                adapter.submitData(it)
            }
        }

        // An empty result is ignored and leaves any open sheet as it is.
        ViewHelpers.observeWithView(this, getTorrentViewModel().checkedLinks) { links ->
            // Let the user pick one of the checked links
            if (links.isNotEmpty()) {
                linksSheet?.dismiss()
                RDTorrentLinksSheetOpener(this@RDTorrentFragment)(links)
            }
        }

        ViewHelpers.observeWithView(this, getTorrentViewModel().error, RDTorrentErrorSnackbar(this))

        ViewHelpers.observeWithView(this, getTorrentViewModel().resolvedLink, RDTorrentStreamPlayer(this))

        // Any emission reloads the list from the first page so the new torrent appears.
        ViewHelpers.observeWithView(this, getTorrentViewModel().addedTorrent) { adapter.refresh() }
    }

    override fun onMenuClosed(menu: Menu) {}

    fun getTorrentViewModel(): RDTorrentViewModel {

        return viewModel

    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        menuInflater.inflate(R.menu.add_magnet, menu)

    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.add_magnet -> {
                // Passes this fragment as the listener, so every non-cancel dismissal of the
                // dialog reaches onMagnetSubmitted.
                AddMagnetDialogFragment(this).show(
                    parentFragmentManager, "add_magnet")
                return true
            }
        }
        // Returning false leaves items this fragment does not know to other menu providers.
        return false
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onLinkSelected(unRestrictObject: UnRestrictCheckObject) {
        // A null or empty link only shows an info message; the non-null assertion below relies on
        // this check.
        if (unRestrictObject.link.isNullOrEmpty()) {
            showSnackBarInfo("Can't resolve this link!!")
        } else {
            // Resolve the link using the ViewModel
            getTorrentViewModel().resolveDownloadLink(unRestrictObject.link!!)
        }
    }

    override fun onTorrentStatus(value: Any?) {
        // The cast throws ClassCastException if the adapter passes any other type.
        value as RealDebridTorrentInfoObject
        // Only the status "downloaded" leads to a link check, and then only if links is non-null.
        // Any other status is shown as text, for example "queued".
        if (value.status == "downloaded") {
            if (value.links != null) {
                getTorrentViewModel().checkLinks(value.links.orEmpty())
            }
        } else {
            showSnackBarInfo(value.status.toString())
        }
    }

    override fun onTorrentInfo(value: Any?) {
        value as RealDebridTorrentInfoObject
        // A null progress shows as 0.0, so a torrent "a" with status "queued" reads "a: queued
        // 0.0%".
        showSnackBarInfo("${value.filename}: ${value.status} ${value.progress ?: 0.0}%")
    }

    /**
     * Only an empty string is skipped; whitespace-only text is sent unchanged.
     */
    override fun onMagnetSubmitted(text: String, source : EntityBase?) {
        // Make the API call with the magnet link

        if(text.isNotEmpty()) {

            getTorrentViewModel().addMagnetUrl(text, source, PremiumType.Real_Debrid)

        }
    }

}
