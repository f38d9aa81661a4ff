/*
 * Fills the show detail screen from one ShowEntity. It sets the entity on the binding and wires
 * the primary action to open the show link. It rebuilds the genre chips, shows or hides the tag
 * line, certification and runtime, and binds the TMDB, IMDb and Trakt rating rows. It then asks
 * the view model for a Trakt rating, using the IMDb id when present and the Trakt id otherwise.
 * Focus goes to the primary action last.
 */
package com.dorroro.detail.ui

import android.view.View
import base.ShowLinkClickListener
import com.domain.persistence.entities.ShowEntity
import com.google.android.material.chip.Chip
import com.google.android.material.textview.MaterialTextView
import util.AppFeatures
import media.MediaType
import kotlin.math.min

class ShowDetailBinder(private val fragment: ShowDetailFragment) : (ShowEntity) -> Unit {
    override fun invoke(entity: ShowEntity) {
        fragment.binding.setShow(entity)
        fragment.binding.primaryAction.setOnClickListener(ShowLinkClickListener(entity, fragment))
        entity.general.genres?.let {
            if (it.isNotEmpty()) {
                fragment.binding.chipGenres.apply {
                    // Old chips are removed first so that a repeated bind does not add a second
                    // set. A null or empty genre list skips this block and leaves any existing
                    // chips in place.
                    removeAllViews()
                    // At most three genre chips are shown
                    it.subList(0, min(3, it.size)).forEach { genre ->
                        val chip = fragment.layoutInflater.inflate(
                            cloud.talrolor.sstream.R.layout.genre_chip,
                            this,
                            false
                        ) as Chip
                        chip.text = genre
                        addView(chip)
                    }
                }
            }
        }
        fragment.binding.textTagLine.visibility =
            if (entity.general.tagLine.isNullOrEmpty()) View.GONE else View.VISIBLE
        fragment.binding
            .layoutOverview
            .findViewById<MaterialTextView>(com.dorroro.ads.R.id.textBody)
            .text = entity.general.overview
        // All three rating rows go through the same call, taking the row layout, score view,
        // score, votes view and vote count in that order.
        AppFeatures.bindRating(
            fragment.binding.layoutTmdbRating,
            fragment.binding.tmdbRating,
            entity.rating.tmdbRating,
            fragment.binding.tmdbVotes,
            entity.rating.tmdbVotes
        )
        AppFeatures.bindRating(
            fragment.binding.layoutImdbRating,
            fragment.binding.imdbRating,
            entity.rating.imdbRating,
            fragment.binding.timdbVotes,
            entity.rating.imdbVotes
        )
        AppFeatures.bindRating(
            fragment.binding.layoutTraktRating,
            fragment.binding.traktRating,
            entity.rating.traktRating,
            fragment.binding.traktVotes,
            entity.rating.traktVotes
        )
        // A certification of only spaces counts as missing here, because isNullOrBlank hides the
        // label as well as null or empty values.
        if (entity.general.certification.isNullOrBlank().not()) {
            fragment.binding.textCertification.visibility = View.VISIBLE
            fragment.binding.textCertification.text = entity.general.certification
        } else {
            fragment.binding.textCertification.visibility = View.GONE
        }
        // The runtime is converted with toInt before formatting, so a runtime of 42 shows as "42
        // mins". A null runtime hides the view.
        entity.general.runtime?.toInt()?.let { runtime ->
            fragment.binding.textRuntime.visibility = View.VISIBLE
            fragment.binding.textRuntime.text = String.format("%d mins", runtime)
        } ?: run {
            fragment.binding.textRuntime.visibility = View.GONE
        }
        (entity.ids.imdbid ?: entity.ids.traktid)?.let { id ->
            fragment.viewModel
                .loadTraktRating(id.toString(), MediaType.SHOW)
        }
        // Focus is requested only after every view is bound.
        fragment.binding.primaryAction.requestFocus()
    }
}
