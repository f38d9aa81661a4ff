/*
 * Fills the episode detail views from one EpisodeEntity: the generic bind first, then the season
 * and episode label, runtime, watch button listener, guest star and crew chips, and TMDb and TVDB
 * ratings. All output goes into the fragment's detailBinding and binding.
 */
package com.dorroro.detail.ui

import android.view.View
import com.domain.persistence.entities.EpisodeEntity
import com.dorroro.ads.ClickDispatcher as EntityClickListener
import util.AppFeatures

class EpisodeBinder(private val fragment: EpisodeDetailFragment) : (EpisodeEntity) -> Unit {
    override fun invoke(entity: EpisodeEntity) {
        fragment.detailBinding.bind(entity)


        // Both numbers are zero-padded to two digits, so season 1 episode 5 shows as S01 | E05.
        fragment.detailBinding.seasonEpisode?.text = "S%02d | E%02d".format(entity.season, entity.number)
        entity.general.runtime?.let { mins ->
            fragment.detailBinding.runtime?.text = RuntimeFormatter.format(mins.toInt())
        } ?: run {
            // With no runtime the view is hidden; a present runtime is converted with toInt and
            // formatted as whole minutes.
            fragment.detailBinding.runtime?.visibility = View.GONE
        }

        fragment.detailBinding.watchButton?.setOnClickListener(EntityClickListener(entity, 2))

        entity.stars?.let {
            fragment.bindGenres(fragment.detailBinding.txtGuestStar, fragment.binding.chipGroupStars, it)
        }

        // Writers come first and directors after them in one list; bindGenres is called even when
        // both are null and the list is empty.
        ArrayList<String>().also { crew ->
            entity.writers?.let { crew.addAll(it) }
            entity.directors?.let { crew.addAll(it) }
            fragment.bindGenres(fragment.detailBinding.txtFeaturedCrew, fragment.detailBinding.chipFeaturedCrew, crew)
        }

        // TMDb and TVDB ratings go through the same helper, each with its own layout, score view
        // and votes view.
        AppFeatures.bindRating(
            fragment.detailBinding.layoutTmdbRating,
            fragment.detailBinding.tmdbRating, entity.rating.tmdbRating,
            fragment.detailBinding.tmdbVotes,
            entity.rating.tmdbVotes
        )

        AppFeatures.bindRating(
            fragment.detailBinding.layoutTvdbRating,
            fragment.detailBinding.tvdbRating, entity.rating.tvdbRating,
            fragment.detailBinding.tvdbVotes,
            entity.rating.tvdbVotes
        )
    }
}
