/*
 * Fills the movie detail screen from a MovieEntity. After the base bind it sets the tagline, up to
 * three genre chips, TMDB and IMDb ratings, certification and runtime, and hides each view whose
 * data is missing. It asks the view model for the Trakt rating, preferring the IMDb id. It then
 * moves focus to the play button and attaches click handlers to the collected, watched and
 * watchlist buttons, each built from the fragment and an integer code.
 */
package com.dorroro.detail.ui

import androidx.core.view.isVisible
import app.base.FragmentClickListener
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.MovieEntity
import com.dorroro.ads.ClickDispatcher
import com.google.android.material.chip.Chip
import util.AppFeatures
import kotlin.jvm.internal.Lambda
import media.MediaType
import app.menu.ClickListener

class MovieDetailBinder(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (MovieEntity) -> Unit {

    override fun invoke(movie: MovieEntity) {

        with(fragment) {

            // data population
            binding.bind(movie)

            // tagline
            binding.tagLine.isVisible =
                movie.general.tagLine != null
            // Visibility comes from the same null check, so a null tagline leaves the view hidden
            // and empty.
            binding.tagLine.text =
                movie.general.tagLine

            // genres
            movie.general.genres
                ?.takeIf { it.isNotEmpty() }
                ?.let { g ->
                    val topGenres = g.subList(0, minOf(3, g.size))
                    // Old chips are removed first so that a repeat bind does not stack genres; for
                    // five genres, minOf(3, 5) keeps the first three. A null or empty list skips
                    // this block and leaves earlier chips in place.
                    binding.chipGenres.removeAllViews()
                    topGenres.forEach { genre ->
                        val chip =
                            layoutInflater.inflate(
                                R.layout.genre_chip,
                                binding.chipGenres, false
                            ) as Chip
                        chip.text = genre
                        // Each chip is inflated with attachToRoot false and cast to Chip, so its
                        // text can be set before it is added.
                        binding.chipGenres.addView(chip)
                    }
                }

            // ratings
            AppFeatures.bindRating(
                binding.layoutTmdbRating,
                binding.tmdbRating,
                movie.rating.tmdbRating,
                binding.tmdbVotes,
                movie.rating.tmdbVotes
            )

            AppFeatures.bindRating(
                binding.layoutImdbRating,
                binding.imdbRating,
                movie.rating.imdbRating,
                binding.timdbVotes,
                movie.rating.imdbVotes
            )

            // certification
            if (movie.general.certification.isNullOrBlank()) {
                // A null, empty or whitespace-only certification hides the view.
                binding.certification.isVisible = false
            } else {
                binding.certification.isVisible = true
                binding.certification.text =
                    movie.general.certification
            }

            // runtime
            movie.general.runtime?.let { runtimeMinutes ->
                binding.runtime.text =
                    RuntimeFormatter.format(runtimeMinutes.toInt())
                // runtime is converted to Int before formatting; a null runtime hides the view.
                binding.runtime.isVisible = true
            } ?: run { binding.runtime.isVisible = false }

            // trakt rating
            movie.ids.imdbid?.let {
                // imdbid wins when present. Only a null imdbid falls back to the Trakt id, turned
                // to Int and then to String. With both null, no rating is requested.
                viewModel.loadTraktRating(
                    it, MediaType.MOVIE
                )
            } ?: movie.ids.traktid?.let {
                viewModel.loadTraktRating(
                    it.toInt().toString(),
                    MediaType.MOVIE
                )
            }

            // focus on play button
            binding.playButton.requestFocus()

            // collection
            binding.collectedButton.setOnClickListener(
                ClickDispatcher(fragment, 3)
            )

            // watched
            binding.watchedButton.setOnClickListener(
                ClickListener(fragment, 4)
            )

            // watchlist
            binding.watchlistButton.setOnClickListener(
                FragmentClickListener(fragment, 4)
            )
        }
    }
}
