/*
 * Builds the show detail screen from ShowDetailViewModel. On view creation it sets up three
 * horizontal rows for cast, crew and recommendations and fills in the overview at once. It then
 * binds each LiveData of the view model to a handler class that receives this fragment. Finally it
 * wires the watched, watchlist and next-episode clicks to click classes given numeric kinds.
 */
package com.dorroro.detail.ui

import adapters.PersonAdapter
import adapters.RecommendationAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu.ClickListener
import app.ui.SharedClickHandler
import cloud.talrolor.sstream.R
import com.dorroro.ads.ClickDispatcher
import com.dorroro.detail.ui.viewmodel.ShowDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentShowDetailBinding

/**
 * The show detail screen: details, ratings, logo, cast, crew, recommendations, the next episode
 * to watch and the watched/watchlist toggles of the show opened under "showEntity".
 */
@AndroidEntryPoint
class ShowDetailFragment : BaseDetailBindingFragment<FragmentShowDetailBinding>() {
    /**
     * Created lazily on first use, which here is the overview line during onViewCreated.
     */
    val viewModel: ShowDetailViewModel by viewModels()

    /**
     * Set in onViewCreated, so reading them earlier throws; each new view gets new adapters.
     */
    lateinit var castAdapter: PersonAdapter
    lateinit var crewAdapter: PersonAdapter
    lateinit var recommendAdapter: RecommendationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_show_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        castAdapter = PersonAdapter()
        crewAdapter = PersonAdapter()
        recommendAdapter = RecommendationAdapter()
        listOf(
            binding.castRecycler to castAdapter,
            binding.crewRecycler to crewAdapter,
            binding.recommendRecycler to recommendAdapter
        ).forEach { (list, rowAdapter) ->
            list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            list.adapter = rowAdapter
            // Nested scrolling is turned off, so these rows take no part in the screen's nested
            // scrolling.
            list.isNestedScrollingEnabled = false
        }
        binding.primaryAction.onFocusChangeListener = ScaleFocusChangeListener(0)
        // The overview the screen is opened with is in place for the overview's one check of its line count.
        binding.layoutOverview.bodyView.text = viewModel.getEntity()?.general?.overview

        // All observers are registered after the adapters and the overview are in place, so any
        // handler that uses them finds them set.
        observe(viewModel.entityResultLiveData, ShowDetailBinder(this))
        observe(viewModel.entityLiveData, WatchStatusColorUpdater(this))
        observe(viewModel.credits, CreditsUpdateHandler(this))
        observe(viewModel.selectedEpisode, NextEpisodeBinder(this))
        observe(viewModel.recommendation, RecommendationsBinder(this))
        observe(viewModel.error, ShowErrorHandler(this))
        observe(viewModel.loadingCount, ShowLoadingHandler(this))
        observe(viewModel.logo, ShowLogoBinder(this))
        observe(viewModel.traktRatingLiveData, ShowTraktRatingBinder(this))
        observe(viewModel.message, SnackBarMessageHandler(this))

        // Each click class gets this fragment and a kind number that selects its action.
        binding.iconWatched.setOnClickListener(SharedClickHandler(this, 1))
        binding.iconWatchlist.setOnClickListener(ClickDispatcher(this, 4))
        detailBinding.nextEpisode.setOnClickListener(ClickListener(this, 5))
    }
}
