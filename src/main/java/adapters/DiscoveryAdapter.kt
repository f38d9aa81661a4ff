/*
 * Shows DetailLink rows, each an icon resource and a title, submitted as a list and diffed by
 * title plus url. The row click goes to a ClickDispatcher that is given this adapter and the bound
 * link.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.dorroro.detail.ui.ClickDispatcher
import model.DetailLink

/**
 * The rows of an "open with" section: an icon and a title; a click goes to [callback].
 */
class DiscoveryAdapter(val callback: DiscoveryItemListener) : ListAdapter<DetailLink, DiscoveryAdapter.LinkHolder>(DIFF) {

    interface DiscoveryItemListener {
        fun onItemClick(item: DetailLink)
    }

    /**
     * Looks up the icon and title views once, when the row is inflated.
     */
    class LinkHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.linkIcon)
        val title: TextView = itemView.findViewById(R.id.linkTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LinkHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_link, parent, false))

    override fun onBindViewHolder(holder: LinkHolder, position: Int) {
        val link = getItem(position)
        // link.icon is a drawable resource id, so it is set directly with no image loading.
        holder.icon.setImageResource(link.icon)
        holder.title.text = link.title
        // A new dispatcher is made on every bind, so a recycled row never keeps the link it showed
        // before.
        holder.itemView.setOnClickListener(ClickDispatcher(2, this, link))
    }

    private object DIFF : DiffUtil.ItemCallback<DetailLink>() {
        /**
         * Two links with the same title but different urls are separate rows. A change to the icon
         * alone only rebinds the existing row.
         */
        override fun areItemsTheSame(oldItem: DetailLink, newItem: DetailLink) = oldItem.title == newItem.title && oldItem.url == newItem.url
        override fun areContentsTheSame(oldItem: DetailLink, newItem: DetailLink) = oldItem == newItem
    }
}
