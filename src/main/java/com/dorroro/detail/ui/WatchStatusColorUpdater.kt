/*
 * Tints the watched, collected and watchlist icons from the show's user action. Each icon gets its
 * own colour, multiplied into the image, when its matching timestamp is set.
 */
package com.dorroro.detail.ui

import android.graphics.PorterDuff
import com.domain.persistence.entities.ShowEntity
import com.dorroro.ads.R

class WatchStatusColorUpdater(private val fragment: ShowDetailFragment) : (ShowEntity) -> Unit {
    override fun invoke(entity: ShowEntity) {
        entity.userAction.let {
            if (it.watched_at == null) {
                // A null timestamp clears the filter, so an icon whose status was removed loses
                // the tint left by an earlier update.
                fragment.binding.iconWatched.clearColorFilter()
            } else
                fragment.binding.iconWatched.setColorFilter(
                    fragment.resources.getColor(R.color.trakt_watched),
                    PorterDuff.Mode.MULTIPLY
                )
            if (it.collected_at == null) {
                fragment.binding.iconCollected.clearColorFilter()
            } else {
                fragment.binding.iconCollected.setColorFilter(
                    fragment.resources.getColor(R.color.trakt_collected),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            if (it.watchlist_at == null) {
                fragment.binding.iconWatchlist.clearColorFilter()
            } else
                fragment.binding.iconWatchlist.setColorFilter(
                    fragment.resources.getColor(R.color.trakt_watchlist),
                    PorterDuff.Mode.MULTIPLY
                )
        }
    }
}
