/*
 * Writes a Trakt rating and its vote count into the show detail's Trakt rating layout through
 * AppFeatures.bindRating.
 */
package com.dorroro.detail.ui

import com.domain.usecases.TraktRatingStats.Rating as TraktRatingStats
import util.AppFeatures

class ShowTraktRatingBinder(private val fragment: ShowDetailFragment) : (TraktRatingStats) -> Unit {
    override fun invoke(stats: TraktRatingStats) {
        AppFeatures.bindRating(fragment.detailBinding.layoutTraktRating, fragment.detailBinding.traktRating, stats.rating, fragment.detailBinding.traktVotes, stats.votes)
    }
}
