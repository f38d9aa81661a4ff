/*
 * Lists the available players and keeps one of them picked. Binding preselects the row whose name
 * matches the player PlayerManager has saved. A tap stores the new pick both in selectedItem and
 * in PlayerManager, then rebinds every row.
 */
package com.dorroro.player.ui

import adapter.StreamRowHolder
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dorroro.player.PlayerManager
import com.dorroro.player.PlayerProvider

/**
 * The player menu's players; a tap makes one the player that plays ([PlayerManager.provider]) and
 * the app that "open" starts ([selectedItem]).
 */
class PlayerMenuAdapter : ListAdapter<Any, StreamRowHolder>(DIFF) {

    /** The picked player. */
    class Selection {
        var provider: PlayerProvider? = null

        /** The picked player's package name. */
        fun value(): String = provider?.packageName.orEmpty()
    }

    val selectedItem = Selection()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StreamRowHolder.create(parent)

    override fun onBindViewHolder(holder: StreamRowHolder, position: Int) {
        // The list is typed as Any, but every item must be a PlayerProvider or this cast throws.
        val player = getItem(position) as PlayerProvider
        val manager = PlayerManager.getInstance()
        // This runs only while nothing is picked: the first bound row named like the saved player
        // becomes the pick.
        if (selectedItem.provider == null && player.displayName == manager.provider) selectedItem.provider = player
        holder.title.text = player.displayName
        holder.subtitle.text = if (player == selectedItem.provider) "✓" else ""
        holder.action.visibility = View.GONE
        holder.itemView.setOnClickListener {
            selectedItem.provider = player
            manager.provider = player.displayName
            // Every row is rebound so the old pick loses its check mark.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    private object DIFF : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        @android.annotation.SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
