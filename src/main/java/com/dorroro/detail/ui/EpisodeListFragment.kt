/*
 * Shows episodes grouped by season, with season chips and a season list that both jump to a
 * season's first episode. Each emission of the episode stream refills the shared episodes field,
 * the episode adapter, the chips and the season list. Later selected-episode updates are copied
 * into the matching row. Toggle callbacks first record the episode as selected, then flip its
 * watched, watchlist or collection state based on whether the matching timestamp is set. Because
 * episodes is lateinit, the selected-episode observer, scrolling and season selection all depend
 * on the episode list having been delivered first.
 */
package com.dorroro.detail.ui

import adapters.EpisodeAdapter
import adapters.SeasonAdapter
import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.SeasonEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.dorroro.detail.ui.viewmodel.EpisodeListViewModel
import com.google.android.material.chip.Chip
import dagger.hilt.android.AndroidEntryPoint
import databinding.EpisodeListBinding
import kotlin.math.min

@AndroidEntryPoint
class EpisodeListFragment: BaseFragment<EpisodeListBinding>(), EpisodeAdapter.Listener,
	SeasonAdapter.Listener {
	override fun getLayoutId(): Int = R.layout.fragment_episode_list_mobile
	val viewModel by viewModels<EpisodeListViewModel>()
	lateinit var episodes: List<EpisodeEntity>
	lateinit var episodeAdapter: EpisodeAdapter
	lateinit var seasonAdapter: SeasonAdapter
	/**
	 * Row that the posted scroll targets once layout settles: one past the chosen episode, capped
	 * at the last row.
	 */
	var selectedIndex = DEFAULT_INDEX


	override fun onEpisodeLongPressed(entity: EpisodeEntity) {
	}

	override fun onEpisodeWatchToggled(entity: EpisodeEntity) {
		viewModel.setSelectedEpisode(entity)
		// A set watched_at means the episode counts as watched, so the toggle unmarks it; a null
		// timestamp leads to markWatched instead.
		entity.userAction.watched_at?.let {
			viewModel.markUnwatched(entity)
		} ?: viewModel.markWatched(entity)
	}

	override fun onEpisodeWatchlistToggled(entity: EpisodeEntity) {
		viewModel.setSelectedEpisode(entity)
		entity.userAction.watchlist_at?.let {
			viewModel.removeFromWatchlist(entity)
		} ?: viewModel.addToWatchlist(entity)
	}

	override fun onEpisodeCollectToggled(entity: EpisodeEntity) {
		viewModel.setSelectedEpisode(entity)
		entity.userAction.collected_at?.let {
			viewModel.removeFromCollection(entity)
		} ?: viewModel.addToCollection(entity)
	}

	override fun onUserActionUpdated(entity: EpisodeEntity) {
		viewModel.setSelectedEpisode(entity)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.episodeRecycler.layoutManager = LinearLayoutManager(requireContext())
		episodeAdapter = EpisodeAdapter(this)
		binding.episodeRecycler.adapter = episodeAdapter
		binding.seasonScroll.setSmoothScrollingEnabled(true)

		binding.seasonRecycler.layoutManager = LinearLayoutManager(requireContext())
		seasonAdapter = SeasonAdapter(this)
		binding.seasonRecycler.adapter = seasonAdapter

		// Every emission rebuilds the chips and season list from scratch, so they always reflect
		// the latest list.
		ViewHelpers.observeWithView(this, viewModel.episodesLiveData) { list ->
			episodes = list
			episodeAdapter.submitList(episodes)
			if (episodes.isNotEmpty()) {
				val seasonList = mutableListOf<SeasonEntity>()
				// Starts at -1 so the first episode opens a chip unless its season number is
				// itself -1.
				var currentSeason = -1
				binding.chipSeasons.removeAllViews()
				for (episode in episodes) {
					// A chip is added whenever the season differs from the previous episode's, so
					// an unsorted list repeats chips, while seasonList is deduplicated by number.
					// For seasons 1,1,2,1 this gives chips 1,2,1 but season entries 1,2.
					if (currentSeason != episode.season) {
						val chip = (layoutInflater.inflate(R.layout.season_chip,
							binding.chipSeasons,
							false) as Chip).apply {
							text = String.format("%s %d",
								this@EpisodeListFragment.resources.getString(R.string.season),
								episode.season)
							// The chip id is the season number.
							id = episode.season
							setOnClickListener {
								scrollToEpisode(episode)
							}
						}
						binding.chipSeasons.addView(chip)
						currentSeason = episode.season
					}
					if (seasonList.filter { it.number == episode.season }
							.isEmpty()) {
						// For season 3 the label is the season string followed by " 03".
						val season = resources.getString(R.string.season) +
								String.format(" %02d", episode.season)
						seasonList.add(SeasonEntity(
							number = episode.season,
							watched = false,
							inWatchlist = true,
							generalInfo = GeneralInfo(
								season,
								season
							)
						))
					}
				}
				seasonAdapter.submitList(seasonList)
			}
			// Clearing first stops each new emission from stacking another scroll listener.
			binding.episodeRecycler.clearOnScrollListeners()
			binding.episodeRecycler.addOnScrollListener(EpisodeListScrollListener(this))
		}
		ViewHelpers.observeWithView(this, viewModel.selectedEpisodeLiveData) { selected ->
			episodes.forEachIndexed { i, episode ->
				if (episode.season == selected.season && episode.number == selected.number) {
					// Mutates the held episode in place and refreshes only that row.
					episode.userAction = selected.userAction
					episodeAdapter.notifyItemChanged(i)
				}
			}
		}
		ViewHelpers.observeWithView(this, viewModel.loadingCount) { count ->
			binding.loadingBarHorizontal.apply {
				// Negative counts leave the bar as it is.
				if (count == 0) hide()
				if (count > 0) show()
			}
		}
		ViewHelpers.observeWithView(this, viewModel.episodeLiveData) { episode ->
			scrollToEpisode(episode)
		}
		
		setHasOptionsMenu(true)
	}

	/**
	 * Scrolls to the selected episode.
	 * This function will scroll to the episode that was selected by the user.
	 **/
	fun scrollToEpisode(episode: EpisodeEntity) {
		var itemIndex = 0
		// Keeps the last matching index; with no match itemIndex stays 0 and the list scrolls to
		// the top.
		episodes.forEachIndexed { index, it ->
			if (it.season == episode.season && it.number == episode.number) itemIndex = index
		}
		// With 10 episodes and a match at index 9, min(10, 9) gives 9.
		selectedIndex = min(itemIndex + 1, episodes.size - 1)

		val layoutManager: LinearLayoutManager =
			binding.episodeRecycler.layoutManager as LinearLayoutManager
		// Puts the target row at the top first; the posted scrollReset then runs after this layout
		// pass.
		layoutManager.scrollToPositionWithOffset(itemIndex, 0)
		binding.episodeRecycler.post(::scrollReset)
	}
	private fun scrollReset() {
		binding.episodeRecycler.scrollToPosition(selectedIndex)
	}
	override fun onSeasonSelected(season: SeasonEntity) {
		episodes.forEach { episode ->
			// Scroll to the first episode of the season
			if (season.number == episode.season && episode.number == 1) scrollToEpisode(episode)
		}
	}

	companion object {
		const val DEFAULT_INDEX = 0
	}
}
