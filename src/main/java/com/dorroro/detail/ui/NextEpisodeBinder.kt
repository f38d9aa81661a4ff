/*
 * Shows the next episode label, so season 1 episode 2 reads as S01xE02, and hides the label when
 * the entity is null.
 */
package com.dorroro.detail.ui

import android.view.View
import com.domain.persistence.entities.EpisodeEntity

class NextEpisodeBinder(private val fragment: ShowDetailFragment) : (EpisodeEntity?) -> Unit {
    override fun invoke(entity: EpisodeEntity?) {
        val text = "Next episode: S%02dxE%02d".format(entity?.season, entity?.number)
        fragment.detailBinding.nextEpisode?.text = text
        fragment.detailBinding.nextEpisode?.visibility = if (entity == null) View.GONE else View.VISIBLE
    }
}
