/*
 * Binds paged RealDebridTorrentInfoObject rows into PremiumRowHolder with name, status, progress
 * and size. A tap reports onTorrentStatus and a long press reports onTorrentInfo.
 */
package adapters

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.domain.network.api.realdebrid.model.RealDebridTorrentInfoObject
import dialogs.ItemSelectionDialog
import util.AppFeatures

/**
 * The account's torrents: a tap asks for the torrent's links, a long press for its details.
 */
class RDTorrentAdapter(private val listener: ItemSelectionDialog.ItemSelectionListener) :
    PagingDataAdapter<Any, PremiumRowHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PremiumRowHolder.create(parent)

    override fun onBindViewHolder(holder: PremiumRowHolder, position: Int) {
        // A null item from paging skips binding, and the row keeps its old contents.
        val torrent = getItem(position) as RealDebridTorrentInfoObject? ?: return
        holder.title.text = torrent.filename
        // Missing progress and bytes fall back to 0, so such a torrent reads as its status, then
        // 0.0%, then formatSize(0).
        holder.subtitle.text = "${torrent.status} · ${torrent.progress ?: 0.0}% · ${AppFeatures.formatSize(torrent.bytes ?: 0)}"
        holder.itemView.setOnClickListener { listener.onTorrentStatus(torrent) }
        // Returning true keeps the long press from also counting as a tap.
        holder.itemView.setOnLongClickListener { listener.onTorrentInfo(torrent); true }
    }

    private object DIFF : DiffUtil.ItemCallback<Any>() {
        /**
         * Both items are cast, so only torrent objects may appear in the paged data.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            (oldItem as RealDebridTorrentInfoObject).id == (newItem as RealDebridTorrentInfoObject).id

        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
