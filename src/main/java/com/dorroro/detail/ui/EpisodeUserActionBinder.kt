/*
 * Tints the episode detail's watched, collected and watchlist icons from the entity's user action
 * timestamps, with a separate check for each icon.
 */
package com.dorroro.detail.ui

import com.domain.persistence.entities.EpisodeEntity
import com.dorroro.ads.R

class EpisodeUserActionBinder(private val fragment: EpisodeDetailFragment) : (EpisodeEntity) -> Unit {
    override fun invoke(entity: EpisodeEntity) {
        val userAction = entity.userAction
        val binding = fragment.binding

        // A null timestamp clears the filter, so a tint left by an earlier call does not remain. A
        // set timestamp multiplies the icon by its color.
        if (userAction.watched_at == null) {
            binding.watchedIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_watched)
            binding.watchedIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }

        if (userAction.collected_at == null) {
            binding.collectedIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_collected)
            binding.collectedIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }

        if (userAction.watchlist_at == null) {
            binding.watchlistIcon.clearColorFilter()
        } else {
            val color = fragment.resources.getColor(R.color.trakt_watchlist)
            binding.watchlistIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY)
        }
    }
}
