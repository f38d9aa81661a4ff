/*
 * Writes a Trakt rating and its vote count into the episode detail's Trakt rating layout through
 * AppFeatures.bindRating.
 */
package com.dorroro.detail.ui

import com.domain.usecases.TraktRatingStats.Rating as TraktRatingStats
import util.AppFeatures

class EpisodeTraktRatingBinder(private val fragment: EpisodeDetailFragment) : (TraktRatingStats) -> Unit {
    override fun invoke(stats: TraktRatingStats) {
        AppFeatures.bindRating(fragment.detailBinding.layoutTraktRating, fragment.detailBinding.traktRating, stats.rating, fragment.detailBinding.traktVotes, stats.votes)
    }
}
