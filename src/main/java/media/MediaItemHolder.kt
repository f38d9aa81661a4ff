/*
 * A RecyclerView view holder that carries the entity it shows; the entity is null until an adapter
 * assigns it.
 */
package media

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.domain.persistence.entities.EntityBase

/**
 * A list row that shows a movie, show or episode; clicking it opens the title's detail screen.
 */
open class MediaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mediaEntity: EntityBase? = null
}
