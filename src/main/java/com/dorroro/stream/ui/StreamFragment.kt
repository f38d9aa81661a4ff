/*
 * Lists streams for the view model's current entity and turns a chosen one into playback.
 * onViewCreated binds view model LiveData to observer classes that drive the progress and empty
 * views, the sorted adapter list, error snackbars, the action bar title and the player menu. A
 * selection either writes the stream straight into resolvedStream or starts a resolver flow that
 * reports through view model callbacks. The host must be an AppCompatActivity, since the title
 * code casts to it unchecked.
 */
package com.dorroro.stream.ui

import adapter.StreamAdapter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import com.dorroro.player.ui.PlayerMenuFragment
import com.dorroro.stream.ui.viewmodel.ResolveErrorReporter
import com.dorroro.stream.ui.viewmodel.StreamViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.StreamFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import app.menu.MenuFragment
import navigation.NavigationHelper
import playback.PlaybackRequest

@AndroidEntryPoint
class StreamFragment : BaseFragment<StreamFragmentBinding>(), StreamAdapter.Listener,
    SubtitlesBottomSheet.Listener {

    val viewModel: StreamViewModel by viewModels()
    /**
     * Built once per fragment with this as listener, so it outlives each view and is reattached in
     * onViewCreated.
     */
    val adapter = StreamAdapter(this)


    override fun getLayoutId(): Int = R.layout.stream_fragment

    override fun focusFirstItem(){
        val scrollPosition = StreamFragment.defaultPosition
        // scrollToPosition only requests the scroll, so the item may not exist until the next
        // layout pass.
        binding.recyclerView.scrollToPosition(scrollPosition)

        // Focus the view of the first item, if it is laid out
        val viewHolder = binding.recyclerView.layoutManager?.findViewByPosition(scrollPosition)
        viewHolder?.requestFocus()
    }

    override fun openAccountsSettings() {
        val bundle = bundleOf("force_pref_click" to "pref_open_subtitle_summary")
        NavigationHelper.navigate(findNavController(), com.dorroro.ads.R.id.accountsFragment, bundle)
    }

    override fun onStreamSelected(entity: StreamEntity) {
        val loadingCount = viewModel.loadingCount
        // Through ?. a null count stays null instead of becoming 1.
        loadingCount.value = loadingCount.value?.plus(1)
        // premiumType is an Int matched against enum ordinals; Free and All_Debrid hand the stream
        // over at once and undo the increment, while the resolver branches leave it raised here.
        when (entity.premiumType) {
            PremiumType.Free.ordinal -> {
                viewModel.resolvedStream.value = entity
                loadingCount.value = loadingCount.value?.minus(1)
            }
            PremiumType.Real_Debrid.ordinal -> {
                // flowOn moves only the upstream resolve work to IO; callbacks run in
                // viewModelScope, which keeps collecting after the view is gone. Order:
                // onResolveStart, onResolveStream per emission, onResolveComplete with null or the
                // failure, then ResolveErrorReporter on failure.
                viewModel.premiumResolver.resolve(entity).flowOn(Dispatchers.IO)
                    .onStart {
                        viewModel.onResolveStart()
                    }.onEach {
                        viewModel.onResolveStream(it)
                    }.onCompletion {
                        viewModel.onResolveComplete(it)
                    }.catch(ResolveErrorReporter(viewModel)).launchIn(viewModel.viewModelScope)
            }

            PremiumType.Premiumize.ordinal -> {
                viewModel.premiumLinkResolver.resolve(entity).flowOn(Dispatchers.IO)
                    .onStart {
                        viewModel.onResolveStart()
                    }.onEach {
                        viewModel.onResolveStream(it)
                    }.onCompletion {
                        viewModel.onResolveComplete(it)
                    }.catch(ResolveErrorReporter(viewModel)).launchIn(viewModel.viewModelScope)
            }

            PremiumType.All_Debrid.ordinal -> {
                viewModel.resolvedStream.value = entity
                loadingCount.value = loadingCount.value?.minus(1)
            }
        }
        // Compares the raw Int, so every type with an ordinal above zero shows the loading
        // snackbar.
        if(entity.premiumType > 0){
            showSnackBarInfo(resources.getString(R.string.loading))
        }
    }

    override fun showFileItems(entity: StreamEntity) {
        val subtitleSheet = SubtitlesBottomSheet()
        subtitleSheet.listener = this
        // The entity comes from entityState and may be null; the sheet calls back into this
        // fragment as its listener.
        subtitleSheet.arguments =
            bundleOf(
                "entity" to viewModel.entityState.value,
                "streamEntity" to entity
            )
        subtitleSheet.show(parentFragmentManager, "file_items_bottom_sheet")
    }

    override fun onPlay(watchLog: PlaybackRequest) = openPlayer(watchLog)

    /** Nothing to restore: the list keeps its items and focus while the sheet is up. */
    override fun onDismiss() {}

    /**
     * Same handoff as PlayStreamObserver; if the tagged fragment is missing or not a MenuFragment,
     * the safe cast yields null and no menu opens.
     */
    override fun openPlayer(playData: PlaybackRequest) {
        PlayerMenuFragment().apply {
            arguments = bundleOf(
                "playData" to playData
            )
        }.let {
            (requireActivity().supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag")
                    as? MenuFragment)?.showMenu(it)
        }
    }

    /**
     * Clears the title that setActionBarTitle wrote while this fragment was shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as AppCompatActivity).supportActionBar?.title =
            ""
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // Tied to viewLifecycleOwner, these observers drop at onDestroyView and each new view
        // re-registers them and receives current values.
        viewModel.loadingCount.observe(viewLifecycleOwner, StreamCountObserver(this))
        viewModel.streamList.observe(viewLifecycleOwner, StreamListObserver(this))
        viewModel.error.observe(viewLifecycleOwner, ErrorObserver(this))

        // Title is set from both loadTime and streamList; each reads the other's current value, so
        // the last change writes a complete title.
        viewModel.loadTime.observe(viewLifecycleOwner, DurationObserver(this))
        viewModel.resolvedStream.observe(viewLifecycleOwner, PlayStreamObserver(this))
    }

    companion object {
        const val defaultPosition = 0

        /**
         * Divides the time by 1000 with integer truncation: 12 and 3450 give "12 Streams in 3s",
         * and nulls give "0 Streams in 0s".
         */
        fun setActionBarTitle(fragment: StreamFragment, number: Int?, time: Long?) {
            (fragment.activity as AppCompatActivity).supportActionBar?.title =
                "${number ?: 0} Streams in ${(time ?: 0L) / 1000}s"
        }
    }
}
