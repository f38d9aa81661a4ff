/*
 * Lists a show's SeasonEntity rows as single text views titled from generalInfo and diffed by
 * season number. Each row's click goes to a ClickDispatcher built with this adapter and the bound
 * season. Listener.onSeasonSelected is the callback for a chosen season.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.SeasonEntity
import com.dorroro.detail.ui.ClickDispatcher

/**
 * A show's seasons; a click selects the season.
 */
class SeasonAdapter(val listener: Listener) : ListAdapter<SeasonEntity, SeasonAdapter.SeasonHolder>(DIFF) {

    interface Listener {
        fun onSeasonSelected(season: SeasonEntity)
    }

    /**
     * The inflated layout's root must itself be a TextView, or the cast in onCreateViewHolder
     * fails.
     */
    class SeasonHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SeasonHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_text, parent, false) as TextView)

    override fun onBindViewHolder(holder: SeasonHolder, position: Int) {
        val season = getItem(position)
        holder.text.text = season.generalInfo.title
        holder.itemView.setOnClickListener(ClickDispatcher(3, this, season))
    }

    private object DIFF : DiffUtil.ItemCallback<SeasonEntity>() {
        /**
         * The season number alone identifies a row.
         */
        override fun areItemsTheSame(oldItem: SeasonEntity, newItem: SeasonEntity) = oldItem.number == newItem.number
        override fun areContentsTheSame(oldItem: SeasonEntity, newItem: SeasonEntity) = oldItem == newItem
    }
}
