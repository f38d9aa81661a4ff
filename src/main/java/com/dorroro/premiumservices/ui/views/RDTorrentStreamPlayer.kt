/*
 * Starts playback of a resolved link by wrapping it in a StreamEntity whose resolvedUrl is the
 * download URL and handing a PlaybackRequest to the shared PlayerManager.
 */
package com.dorroro.premiumservices.ui.views

import com.domain.network.api.realdebrid.model.UnRestrictObject
import com.domain.persistence.entities.StreamEntity
import com.dorroro.player.PlayerManager
import playback.PlaybackRequest

class RDTorrentStreamPlayer(private val fragment: RDTorrentFragment): (UnRestrictObject) -> Unit {
    override fun invoke(resolved: UnRestrictObject) {
        // link must be non-null, otherwise this throws before anything plays.
        StreamEntity(link = resolved.link!!)
            .apply {
                resolvedUrl = resolved.download
                // The request carries the filename, a null third argument and a zero Long.
                PlaybackRequest(this, resolved.filename, null, 0L)
                    .let {
                        PlayerManager.getInstance().play(it, fragment.parentFragmentManager)
                    }
            }
    }


}
