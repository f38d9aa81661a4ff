/*
 * Shows the submitted UnRestrictCheckObject links, each with name, host and size, and calls
 * onSelect with the tapped link. The button is never touched here, so it keeps the layout's
 * visibility.
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import util.AppFeatures

/**
 * The checked links of a torrent; a tap picks one.
 */
class RealDebridLinksAdapter(private val onSelect: (UnRestrictCheckObject) -> Unit) :
    ListAdapter<UnRestrictCheckObject, PremiumRowHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PremiumRowHolder.create(parent)

    override fun onBindViewHolder(holder: PremiumRowHolder, position: Int) {
        val link = getItem(position)
        // A link without a filename shows its raw link.
        holder.title.text = link.filename ?: link.link
        holder.subtitle.text = "${link.host} · ${AppFeatures.formatSize(link.filesize ?: 0)}"
        holder.itemView.setOnClickListener { onSelect(link) }
    }

    private object DIFF : DiffUtil.ItemCallback<UnRestrictCheckObject>() {
        /**
         * Links are identified by link alone.
         */
        override fun areItemsTheSame(oldItem: UnRestrictCheckObject, newItem: UnRestrictCheckObject) = oldItem.link == newItem.link
        override fun areContentsTheSame(oldItem: UnRestrictCheckObject, newItem: UnRestrictCheckObject) = oldItem == newItem
    }
}
