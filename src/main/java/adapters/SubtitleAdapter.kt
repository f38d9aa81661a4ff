/*
 * Shows subtitle Data results in StreamRowHolder rows and calls onSelect with the tapped one. Rows
 * are diffed by id.
 */
package adapters

import adapter.StreamRowHolder
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.domain.network.api.openSubtitle.models.Data

/**
 * The subtitles found for a stream; a tap picks one.
 */
class SubtitleAdapter(private val onSelect: (Data) -> Unit) : ListAdapter<Data, StreamRowHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StreamRowHolder.create(parent)

    override fun onBindViewHolder(holder: StreamRowHolder, position: Int) {
        val subtitle = getItem(position)
        val attributes = subtitle.attributes
        // The title falls back from the release name to the first file's name, and then to the
        // result id.
        holder.title.text = attributes.release ?: attributes.files.firstOrNull()?.file_name ?: subtitle.id
        // A null language prints as empty, so the line then starts with the separator.
        holder.subtitle.text = "${attributes.language.orEmpty()} · ${attributes.download_count} downloads"
        holder.itemView.setOnClickListener { onSelect(subtitle) }
    }

    private object DIFF : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(oldItem: Data, newItem: Data) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Data, newItem: Data) = oldItem == newItem
    }
}
