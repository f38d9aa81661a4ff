/*
 * Runs on every scroll of the episode list. It reads the season of the first visible episode,
 * checks and scrolls to that season's chip, and moves the season recycler so that season's row
 * sits at the top.
 */
package com.dorroro.detail.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip

// Keeps the season chips and the season list in step with the first visible episode
class EpisodeListScrollListener(private val episodeFragment: EpisodeListFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val visibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The adapter position must index the same episode in episodes.
        val season = episodeFragment.episodes[visibleItemPosition].season
        // This lookup only finds a chip whose view id equals the season number.
        val view = this.episodeFragment.binding.chipSeasons.findViewById<Chip>(season)
        this.episodeFragment.binding.chipSeasons.check(view.id)
        view.let {
            this.episodeFragment.binding.seasonScroll.smoothScrollTo(it.left, it.top)
            // The loop keeps the last index whose number matches, and stays 0 if none match. For
            // seasons [1, 2, 3] and season 3 the index is 2.
            var seasonIndex = 0
            this.episodeFragment.seasonAdapter.currentList.forEachIndexed { index, season2 ->
                if (season2.number == season) {
                    seasonIndex = index
                }
            }
            (this.episodeFragment.binding.seasonRecycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                seasonIndex,
                0)
        }
    }
}
