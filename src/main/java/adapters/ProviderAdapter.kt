/*
 * Lists ProviderEntity rows in the shared StreamRowHolder layout, with the provider's name over
 * its authority. A tap is reported through toggleProvider with the bound provider.
 */
package adapters

import adapter.StreamRowHolder
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.domain.persistence.entities.ProviderEntity

/**
 * Extension providers; a tap moves one between the selected and the other list.
 */
class ProviderAdapter(val listener: Listener) : ListAdapter<ProviderEntity, StreamRowHolder>(DIFF) {

    interface Listener {
        fun toggleProvider(entity: ProviderEntity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StreamRowHolder.create(parent)

    override fun onBindViewHolder(holder: StreamRowHolder, position: Int) {
        val provider = getItem(position)
        holder.title.text = provider.name
        holder.subtitle.text = provider.authority
        // The button is hidden on every bind, since these rows have no second action.
        holder.action.visibility = View.GONE
        holder.itemView.setOnClickListener { listener.toggleProvider(provider) }
    }

    private object DIFF : DiffUtil.ItemCallback<ProviderEntity>() {
        /**
         * authority identifies a provider, so a renamed provider updates its row in place.
         */
        override fun areItemsTheSame(oldItem: ProviderEntity, newItem: ProviderEntity) = oldItem.authority == newItem.authority
        override fun areContentsTheSame(oldItem: ProviderEntity, newItem: ProviderEntity) = oldItem == newItem
    }
}
