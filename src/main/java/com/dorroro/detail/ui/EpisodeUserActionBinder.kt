package com.dorroro.detail.ui

import com.domain.persistence.entities.EpisodeEntity
import com.dorroro.ads.R
import databinding.ShowDetailBinding

/**
 * Tints each icon when its timestamp is set; a null timestamp clears the tint.
 */
class EpisodeUserActionBinder(private val fragment: EpisodeDetailFragment) : (EpisodeEntity) -> Unit {
    override fun invoke(entity: EpisodeEntity) {
        val userAction = entity.userAction
        // The fragment's binding must be a ShowDetailBinding, or this cast throws.
        val traktEpisode = fragment.binding as ShowDetailBinding

        if (userAction.watched_at == null) {
            traktEpisode.watchedIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_watched)
            // MULTIPLY tints only the icon's own pixels, so transparent areas stay transparent.
            traktEpisode.watchedIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }

        if (userAction.collected_at == null) {
            traktEpisode.collectedIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_collected)
            traktEpisode.collectedIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }

        if (userAction.watchlist_at == null) {
            traktEpisode.watchlistIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_watchlist)
            traktEpisode.watchlistIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }
    }
}
