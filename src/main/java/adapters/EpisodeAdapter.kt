/*
 * Binds EpisodeEntity rows that show the season and episode number, the title and three icons
 * tinted from the episode's userAction timestamps. Taps on the icons and a long press on the row
 * are reported with the bound episode. The watched and collected icons call listener directly,
 * while the watchlist icon goes through a ClickDispatcher holding the view holder and the episode.
 */
package adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EpisodeEntity
import com.dorroro.detail.ui.ClickDispatcher

/**
 * A show's episodes, each with its watched, watchlist and collection toggles.
 */
class EpisodeAdapter(val listener: Listener) : ListAdapter<EpisodeEntity, EpisodeAdapter.EpisodeViewHolder>(DIFF) {

    interface Listener {
        fun onEpisodeLongPressed(entity: EpisodeEntity)
        fun onEpisodeWatchToggled(entity: EpisodeEntity)
        fun onEpisodeWatchlistToggled(entity: EpisodeEntity)
        fun onEpisodeCollectToggled(entity: EpisodeEntity)
        fun onUserActionUpdated(entity: EpisodeEntity)
    }

    /**
     * Keeps the adapter's listener next to the views, so code handed only the holder can still
     * reach the callbacks.
     */
    class EpisodeViewHolder(itemView: View, val listener: Listener) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.episodeNumber)
        val title: TextView = itemView.findViewById(R.id.episodeTitle)
        val watched: ImageView = itemView.findViewById(R.id.episodeWatched)
        val watchlist: ImageView = itemView.findViewById(R.id.episodeWatchlist)
        val collected: ImageView = itemView.findViewById(R.id.episodeCollected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EpisodeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_episode, parent, false), listener)

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = getItem(position)
        // Numbers are zero-padded to two digits, so season 1, episode 5 gives S01 | E05. A number
        // of 100 or more prints in full.
        holder.number.text = "S%02d | E%02d".format(episode.season, episode.number)
        holder.title.text = episode.general.title
        // Each toggle counts as set when its timestamp is non-null.
        holder.watched.tint(episode.userAction.watched_at != null, com.dorroro.ads.R.color.trakt_watched)
        holder.watchlist.tint(episode.userAction.watchlist_at != null, com.dorroro.ads.R.color.trakt_watchlist)
        holder.collected.tint(episode.userAction.collected_at != null, com.dorroro.ads.R.color.trakt_collected)
        holder.watched.setOnClickListener { listener.onEpisodeWatchToggled(episode) }
        holder.watchlist.setOnClickListener(ClickDispatcher(1, holder, episode))
        holder.collected.setOnClickListener { listener.onEpisodeCollectToggled(episode) }
        // Returning true consumes the long press, so no click follows.
        holder.itemView.setOnLongClickListener { listener.onEpisodeLongPressed(episode); true }
    }

    /**
     * MULTIPLY keeps the icon's shape and alpha and changes only its colour. Clearing the filter
     * restores the plain icon, which a recycled row needs when the flag is off.
     */
    private fun ImageView.tint(set: Boolean, color: Int) {
        if (set) setColorFilter(resources.getColor(color), PorterDuff.Mode.MULTIPLY) else clearColorFilter()
    }

    private object DIFF : DiffUtil.ItemCallback<EpisodeEntity>() {
        /**
         * Episodes are matched by season and number, so an edited title or a toggled flag rebinds
         * the same row instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: EpisodeEntity, newItem: EpisodeEntity) =
            oldItem.season == newItem.season && oldItem.number == newItem.number
        override fun areContentsTheSame(oldItem: EpisodeEntity, newItem: EpisodeEntity) = oldItem == newItem
    }
}
