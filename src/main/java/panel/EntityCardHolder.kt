/*
 * Binds one card cell, a title plus an image that Glide loads into the reused view, and create
 * inflates that cell for a RecyclerView.
 */
package panel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.ViewHelpers
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.bumptech.glide.Glide
import com.domain.persistence.entities.EntityBase
import com.dorroro.home.data.LoadMoreItem

/**
 * A poster card of a movie, show or episode (or the "More" card of a full panel).
 */
class EntityCardHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image: ImageView = view.findViewById(R.id.cardImage)
    private val title: TextView = view.findViewById(R.id.cardTitle)

    /**
     * Items that are not EntityBase, null included, show only the placeholder drawable, and a
     * LoadMoreItem still gets the "More" title. For an entity the image is the poster, else the
     * backdrop, else the placeholder.
     */
    fun bind(item: Any?) {
        val entity = item as? EntityBase
        title.text = if (item is LoadMoreItem) itemView.context.getString(R.string.home_more) else entity?.let { ViewHelpers.displayTitle(it) }
        val poster = entity?.general?.poster ?: entity?.general?.backdrop
        if (poster != null) Glide.with(image).load(poster).into(image) else image.setImageResource(R.drawable.home_card_placeholder)
    }

    companion object {
        /**
         * Inflates without attaching, because the RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup) =
            EntityCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_entity_card, parent, false))
    }
}
