/*
 * Shows posters for a mixed list of EntityBase and CastMediaItem items. Every item is unwrapped to
 * its EntityBase through entityOf, both when binding and when diffing. The bound entity is also
 * stored in the holder's mediaEntity, and the row click goes to a SharedClickHandler built with
 * the holder.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.SharedClickHandler
import cast.CastMediaItem
import cloud.talrolor.sstream.R
import com.bumptech.glide.Glide
import com.domain.persistence.entities.EntityBase
import media.MediaItemHolder

/**
 * A row of movie and show posters (entities, or a person's known-for items); a click opens the
 * title's detail screen.
 */
class RecommendationAdapter : ListAdapter<Any, RecommendationAdapter.PosterHolder>(DIFF) {

    class PosterHolder(itemView: View) : MediaItemHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.mediaImage)
        val title: TextView = itemView.findViewById(R.id.mediaTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PosterHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_media, parent, false))

    override fun onBindViewHolder(holder: PosterHolder, position: Int) {
        val entity = entityOf(getItem(position))
        holder.mediaEntity = entity
        // The image set after the title falls back to the backdrop when there is no poster. When
        // neither exists the image is cleared, so a recycled card does not keep an old picture.
        holder.title.text = entity.general.title
        (entity.general.poster ?: entity.general.backdrop)?.let { Glide.with(holder.image).load(it).into(holder.image) }
            ?: holder.image.setImageDrawable(null)
        holder.itemView.setOnClickListener(SharedClickHandler(holder, 3))
    }

    private object DIFF : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) = entityOf(oldItem).ids == entityOf(newItem).ids
        /**
         * The comparison is between unwrapped entities, so a CastMediaItem and a plain entity
         * holding equal data count as equal.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = entityOf(oldItem) == entityOf(newItem)
    }

    companion object {
        /**
         * Anything that is neither a CastMediaItem nor an EntityBase throws ClassCastException
         * here.
         */
        fun entityOf(item: Any): EntityBase = (item as? CastMediaItem)?.entity ?: item as EntityBase
    }
}
