/*
 * Tints the watched, collected and watchlist buttons from the movie's user action timestamps. A
 * null timestamp clears that button's color filter, and a set one applies that button's own color
 * in MULTIPLY mode. Each button is checked on its own, so any mix of states is shown.
 */
package com.dorroro.detail.ui

import android.graphics.PorterDuff
import com.domain.persistence.entities.MovieEntity
import kotlin.jvm.internal.Lambda
import com.dorroro.ads.R

class MovieUserActionTinter(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (MovieEntity) -> Unit {

    override fun invoke(movie: MovieEntity) {

        with(fragment) {

            val action = movie.userAction

            // watched
            if (action.watched_at == null) {
                binding.watchedButton.clearColorFilter()
            } else {
                // MULTIPLY blends the color with the button's image rather than replacing it. The
                // filter stays until a later call with a null timestamp clears it.
                binding.watchedButton.setColorFilter(
                    resources.getColor(
                        R.color.trakt_watched
                    ),
                    PorterDuff.Mode.MULTIPLY
                )
            }

            // collected
            if (action.collected_at == null) {
                binding.collectedButton.clearColorFilter()
            } else {
                binding.collectedButton.setColorFilter(
                    resources.getColor(
                        R.color.trakt_collected
                    ),
                    PorterDuff.Mode.MULTIPLY
                )
            }

            // watchlist
            if (action.watchlist_at == null) {
                binding.watchlistButton.clearColorFilter()
            } else {
                binding.watchlistButton.setColorFilter(
                    resources.getColor(
                        R.color.trakt_watchlist
                    ),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
    }
}
