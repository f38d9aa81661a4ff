/*
 * Binds paged RealDebridDownloadedObjectItem rows into PremiumRowHolder, showing the file name,
 * host and size. A tap on the row goes to onItemSelected and a tap on the button goes to
 * onItemPlay.
 */
package adapters

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.domain.network.api.realdebrid.model.RealDebridDownloadedObjectItem
import dialogs.ItemSelectionDialog
import util.AppFeatures

/**
 * The account's downloads: a tap shows the file, its button plays it.
 */
class RDDownloadedAdapter(private val listener: ItemSelectionDialog.ItemSelectionListener) :
    PagingDataAdapter<Any, PremiumRowHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PremiumRowHolder.create(parent)

    override fun onBindViewHolder(holder: PremiumRowHolder, position: Int) {
        // A null item, such as a paging placeholder, returns early and leaves the row as it was
        // last bound.
        val item = getItem(position) as RealDebridDownloadedObjectItem? ?: return
        holder.title.text = item.filename
        // A missing size is passed to formatSize as 0.
        holder.subtitle.text = "${item.host} · ${AppFeatures.formatSize(item.filesize ?: 0)}"
        holder.itemView.setOnClickListener { listener.onItemSelected(item) }
        holder.action.visibility = View.VISIBLE
        holder.action.setOnClickListener { listener.onItemPlay(item) }
    }

    private object DIFF : DiffUtil.ItemCallback<Any>() {
        /**
         * The adapter's type is Any, but both sides are cast here, so a page holding any other
         * type throws.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            (oldItem as RealDebridDownloadedObjectItem).id == (newItem as RealDebridDownloadedObjectItem).id

        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
