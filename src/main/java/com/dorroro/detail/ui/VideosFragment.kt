/*
 * Lists the videos of the entity passed in this fragment's arguments. The adapter and the
 * observers are set up first, and then the view model is asked to load the trailer. Each Videos
 * value it publishes replaces the adapter's list with its results.
 */
package com.dorroro.detail.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.dorroro.detail.ui.viewmodel.VideosViewModel
import com.uwetrottmann.tmdb2.entities.Videos
import adapters.VideosAdapter
import dagger.hilt.android.AndroidEntryPoint
import databinding.VideosBinding
import com.domain.persistence.entities.EntityBase
import app.base.BaseFragment as VideoBindingFragment

@AndroidEntryPoint
class VideosFragment : VideoBindingFragment<VideosBinding>() {
    val viewModel: VideosViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.video_list

    lateinit var videosAdapter: VideosAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Callers must put an EntityBase under "entity", the same key showMenu uses. A missing
        // value makes the non-null cast throw.
        val entity = arguments?.get("entity") as EntityBase

        // Setup Adapter
        videosAdapter = VideosAdapter()
        binding.videosRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = videosAdapter
        }

        // Observers
        observe(viewModel.loadingCount, VideosLoadingObserver(this))
        observe(viewModel.videos) { videos: Videos ->
            // Update adapter with new video data
            videosAdapter.submitList(videos.results)
        }

        // Called last, once the adapter and the observers are in place.
        viewModel.loadTrailer(entity)
    }
}
