/*
 * Routes a click to one of six handlers picked by kind, casting owner and data to the types that
 * kind expects. Kinds 0 to 4 pass data to an episode list, an episode row, discovery, season or
 * provider callback. Any other value, such as 5 or -1, treats owner as a cast row and data as a
 * PlayerProvider. If owner or data does not match the kind, the cast throws ClassCastException.
 */
package com.dorroro.detail.ui

import adapters.DiscoveryAdapter
import adapters.EpisodeAdapter
import adapters.SeasonAdapter
import android.view.View
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ProviderEntity
import com.domain.persistence.entities.SeasonEntity
import com.dorroro.player.PlayerProvider
import com.google.android.material.snackbar.Snackbar
import model.DetailLink
import players.CastAdapter
import adapters.ProviderAdapter
import util.AppFeatures

// kind selects which owner/data pair the click is dispatched to
class ClickDispatcher(
    val kind: Int,
    val owner: Any?,
    val data: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (owner as EpisodeListFragment).scrollToEpisode(data as EpisodeEntity)
            }
            1 -> {
                (owner as EpisodeAdapter.EpisodeViewHolder).listener.onEpisodeWatchlistToggled(data as EpisodeEntity)
            }
            2 -> {
                (owner as DiscoveryAdapter).callback.onItemClick(data as DetailLink)
            }
            3 -> {
                (owner as SeasonAdapter).listener.onSeasonSelected(data as SeasonEntity)
            }
            4 -> {
                (owner as ProviderAdapter).listener.toggleProvider(data as ProviderEntity)
            }
            else -> {
                (owner as CastAdapter.CastViewHolder).let { viewHolder ->
                    val playerProvider: PlayerProvider = data as PlayerProvider
                    // The store is opened only when the player's package is not installed; a null
                    // packageName goes to both AppFeatures calls as an empty string.
                    if (!AppFeatures.isInstalled(viewHolder.itemView.context, playerProvider.packageName.orEmpty())) {
                        AppFeatures.openStore(viewHolder.itemView.context, playerProvider.packageName.orEmpty())
                    } else {
                        // Otherwise a short snackbar on the row's item view names the player by
                        // its displayName.
                        Snackbar.make(viewHolder.itemView, "${playerProvider.displayName} already installed", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
