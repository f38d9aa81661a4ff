/*
 * Lists player providers in StreamRowHolder rows and diffs them by package name. Each row's tap
 * goes through ClickDispatcher with the holder and its provider.
 */
package players

import adapter.StreamRowHolder
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dorroro.detail.ui.ClickDispatcher
import com.dorroro.player.PlayerProvider

/**
 * The player apps a stream can be sent to; a tap offers the store page of one not installed.
 */
class CastAdapter : ListAdapter<PlayerProvider, CastAdapter.CastViewHolder>(DIFF) {

    class CastViewHolder(val row: StreamRowHolder) : androidx.recyclerview.widget.RecyclerView.ViewHolder(row.itemView)

    /**
     * Reuses the stream row layout, and only its title and subtitle carry player data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CastViewHolder(StreamRowHolder.create(parent))

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        val player = getItem(position)
        holder.row.title.text = player.displayName
        /**
         * A provider without a package name gets an empty subtitle.
         */
        holder.row.subtitle.text = player.packageName.orEmpty()
        /**
         * Hidden on every bind, so no player row ever shows the action.
         */
        holder.row.action.visibility = View.GONE
        // Any kind past the dispatcher's listed ones is a cast view holder with its player.
        holder.itemView.setOnClickListener(ClickDispatcher(CAST_KIND, holder, player))
    }

    private object DIFF : DiffUtil.ItemCallback<PlayerProvider>() {
        /**
         * The same package name means the same row even when other fields change, and then equals
         * decides whether it redraws.
         */
        override fun areItemsTheSame(oldItem: PlayerProvider, newItem: PlayerProvider) = oldItem.packageName == newItem.packageName
        override fun areContentsTheSame(oldItem: PlayerProvider, newItem: PlayerProvider) = oldItem == newItem
    }

    companion object {
        const val CAST_KIND = 5
    }
}
