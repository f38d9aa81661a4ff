/*
 * Builds a PlaybackRequest for the chosen stream and passes it to the shared PlayerManager with
 * the parent fragment manager. The title falls back to "..." when the view model has no entity,
 * and the start position falls back to 0.
 */
package com.dorroro.detail.ui.menu

import com.domain.persistence.entities.StreamEntity
import app.ui.ViewHelpers
import com.dorroro.player.PlayerManager
import playback.PlaybackRequest

class StreamPlayHandler(private val fragment: MenuDetailFragment) : (StreamEntity?) -> Unit {
    override fun invoke(entity: StreamEntity?) {
        val request = PlaybackRequest(
            entity!!,
            fragment.viewModel.entity?.let { ViewHelpers.displayTitle(it) } ?: "...",
            null,
            fragment.viewModel.entity?.userAction?.position ?: 0L
        )
        // The view model's entity is attached to the request after it is built, and may be null.
        request.mediaEntity = fragment.viewModel.entity
        PlayerManager.getInstance().play(request, fragment.parentFragmentManager)
    }
}
