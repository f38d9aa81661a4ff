/*
 * Lists TMDB Videos.Video entries as single text rows naming the video, its type and its site. A
 * tap opens a browser URL built from the site and the key.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.uwetrottmann.tmdb2.entities.Videos
import navigation.NavigationHelper

/**
 * A title's trailers and clips; a click opens the video's page (YouTube or Vimeo).
 */
class VideosAdapter : ListAdapter<Videos.Video, VideosAdapter.VideoHolder>(DIFF) {

    class VideoHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_text, parent, false) as TextView)

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = getItem(position)
        /**
         * Null parts are dropped before joining, so a video with only a name shows just the name.
         */
        holder.text.text = listOfNotNull(video.name, video.type?.toString(), video.site).joinToString(" · ")
        holder.itemView.setOnClickListener {
            // Only the exact site string Vimeo gets a Vimeo URL. Every other site, null included,
            // is treated as YouTube.
            val url = when (video.site) {
                "Vimeo" -> "https://vimeo.com/${video.key}"
                else -> "https://www.youtube.com/watch?v=${video.key}"
            }
            NavigationHelper.openWebBrowser(it.context, url)
        }
    }

    private object DIFF : DiffUtil.ItemCallback<Videos.Video>() {
        override fun areItemsTheSame(oldItem: Videos.Video, newItem: Videos.Video) = oldItem.id == newItem.id
        /**
         * Contents count as equal when key and name match, so a change in type or site alone does
         * not rebind the row.
         */
        override fun areContentsTheSame(oldItem: Videos.Video, newItem: Videos.Video) = oldItem.key == newItem.key && oldItem.name == newItem.name
    }
}
