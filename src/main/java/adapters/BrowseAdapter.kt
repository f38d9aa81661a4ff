/*
 * Feeds paged items from PagingData into EntityCardHolder cards and resizes each card to cellWidth
 * before binding it. Items are untyped, so DIFF decides identity from the runtime class plus the
 * EntityBase ids.
 */
package adapters

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.domain.persistence.entities.EntityBase
import dialogs.ItemSelectionDialog
import panel.EntityCardHolder

/**
 * Browse's grid: a poster card per movie, show or episode in a cell [cellWidth] pixels wide (margins
 * included); a tap goes to the listener's onEntityClick.
 */
class BrowseAdapter(private val listener: ItemSelectionDialog.ItemSelectionListener) :
    PagingDataAdapter<Any, EntityCardHolder>(DIFF) {

    /**
     * While this is 0, cards keep the width from their layout.
     */
    var cellWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntityCardHolder.create(parent)

    override fun onBindViewHolder(holder: EntityCardHolder, position: Int) {
        val item = getItem(position)
        if (cellWidth > 0) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Margins come out of the cell, so a 300 px cell with 8 px side margins gives a 284 px
            // card.
            params.width = cellWidth - params.leftMargin - params.rightMargin
        }
        holder.bind(item)
        holder.itemView.setOnClickListener { listener.onEntityClick(item) }
    }

    private object DIFF : DiffUtil.ItemCallback<Any>() {
        /**
         * Items that are not EntityBase have null ids on both sides, so any two of the same class
         * count as the same item.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            oldItem.javaClass == newItem.javaClass && (oldItem as? EntityBase)?.ids == (newItem as? EntityBase)?.ids

        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
