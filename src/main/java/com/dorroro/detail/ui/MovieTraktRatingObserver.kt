/*
 * Renders a Trakt rating result into the Trakt rating views through the same
 * AppFeatures.bindRating helper used for TMDB and IMDb, passing the rating and the vote count
 * alongside their views.
 */
package com.dorroro.detail.ui

import com.domain.usecases.TraktRatingStats
import util.AppFeatures
import kotlin.jvm.internal.Lambda

class MovieTraktRatingObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (TraktRatingStats.Rating) -> Unit {

    override fun invoke(stats: TraktRatingStats.Rating) {

        with(fragment) {

            AppFeatures.bindRating(
                binding.layoutTraktRating,
                binding.traktRating,
                stats.rating,
                binding.traktVotes,
                stats.votes
            )
        }
    }
}
