/*
 * Lays out the home screen as a vertical list of panels. Each panel is either a horizontal row
 * with its own CardAdapter or a text panel for stats or the sign-in invitation. submit swaps the
 * whole list, onBindViewHolder asks the listener once per panel id for missing items, and refresh
 * rebinds the panels whose loads finished. Card clicks open detail screens through the clicked
 * view's nav controller, and every other pick goes back through the listener.
 */
package panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.HomeData
import com.dorroro.home.data.CategoryData
import com.dorroro.home.data.LoadMoreItem
import com.dorroro.home.data.StatsData
import com.dorroro.home.data.TraktPromotionData
import navigation.NavigationHelper

/**
 * The home screen's panels: one row of cards per category, the Trakt stats or the invitation to
 * sign in to Trakt. A panel asks [listener] for its items the first time it shows without them.
 */
class PanelAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        /** A card of the panel at [position] took the focus. */
        fun onScrollTo(entity: EntityBase, position: Int)

        /** The panel shows and has no items yet. */
        fun onHomeData(data: HomeData)

        /** The panel's title, its "More" card or the Trakt invitation was picked. */
        fun onNavigate(data: HomeData)
    }

    /**
     * Replaced as a whole by submit, and adapter positions index into it.
     */
    private var items: List<HomeData> = emptyList()
    /**
     * Ids of panels already asked for their items, so a panel that stays empty is asked only once
     * however often it is bound.
     */
    private val requested = mutableSetOf<Int>()

    /**
     * Clearing requested lets the empty panels of the new list ask again, and the full redraw fits
     * a list that may share nothing with the old one.
     */
    fun submit(list: List<HomeData>) {
        items = list
        requested.clear()
        notifyDataSetChanged()
    }

    /** Redraws the panels with these ids, whose items were loaded. */
    fun refresh(ids: List<Int>) {
        // Matches by HomeData.id, not by position: with panels of ids [3, 8, 5] and ids [5], only
        // position 2 rebinds.
        items.forEachIndexed { position, data -> if (data.id in ids) notifyItemChanged(position) }
    }

    override fun getItemCount() = items.size

    /**
     * Only category panels get a card row, and stats and the invitation share the text layout.
     */
    override fun getItemViewType(position: Int) = if (items[position] is CategoryData) ROW else TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ROW) RowHolder(inflater.inflate(R.layout.item_home_panel, parent, false))
        else TextHolder(inflater.inflate(R.layout.item_home_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        when (data) {
            is CategoryData -> (holder as RowHolder).bind(data, position)
            is StatsData -> (holder as TextHolder).bindStats(data)
            is TraktPromotionData -> (holder as TextHolder).bindPromotion(data)
        }
        // A category without entities counts as empty, and so does a stats panel whose stats have
        // not loaded; the invitation never does.
        val empty = (data is CategoryData && data.entities.isEmpty()) || (data is StatsData && data.stats == null)
        // Asked after the layout pass: a load that answers at once must not redraw the list while it is laid out.
        if (empty && requested.add(data.id)) holder.itemView.post { listener.onHomeData(data) }
    }

    private inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.panelTitle)
        private val list: RecyclerView = view.findViewById(R.id.panelList)

        init {
            // Set once per holder, since the same row view is later rebound to other categories.
            list.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        }

        /**
         * A new CardAdapter on every bind rebuilds the row's cards from the category's current
         * entities. The position travels along as the panel index handed to onScrollTo.
         */
        fun bind(data: CategoryData, position: Int) {
            title.text = data.category.name
            title.setOnClickListener { listener.onNavigate(data) }
            list.adapter = CardAdapter(data, position)
        }
    }

    private inner class CardAdapter(private val data: CategoryData, private val panel: Int) :
        RecyclerView.Adapter<EntityCardHolder>() {
        /**
         * A copy taken at construction, so later changes to entities show only after the panel is
         * rebound.
         */
        private val cards = data.entities.toList()

        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntityCardHolder.create(parent)

        override fun onBindViewHolder(holder: EntityCardHolder, position: Int) {
            val item = cards[position]
            holder.bind(item)
            // Listeners are set on each bind because the card view is recycled among items.
            holder.itemView.setOnClickListener { view ->
                if (item is LoadMoreItem) listener.onNavigate(data) else openDetail(view, item as EntityBase)
            }
            // The More card takes focus without reporting a scroll.
            holder.itemView.setOnFocusChangeListener { _, focused ->
                if (focused && item is EntityBase) listener.onScrollTo(item, panel)
            }
        }
    }

    private inner class TextHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.panelTitle)
        private val text: TextView = view.findViewById(R.id.panelText)

        fun bindStats(data: StatsData) {
            title.setText(R.string.home_trakt_stats)
            val stats = data.stats
            // Shows a loading text until the stats arrive. Hours count only movie and episode
            // minutes, so 120 and 3000 minutes give 3120 / 60 = 52, and integer division drops any
            // remainder.
            text.text = if (stats == null) itemView.context.getString(R.string.home_loading)
            else itemView.context.getString(
                R.string.home_trakt_stats_text,
                stats.movies?.watched ?: 0, stats.shows?.watched ?: 0, stats.episodes?.watched ?: 0,
                ((stats.movies?.minutes ?: 0) + (stats.episodes?.minutes ?: 0)) / 60
            )
            // Stats and invitation panels share holders, so a recycled invitation's click must not
            // stay on a stats panel.
            itemView.setOnClickListener(null)
        }

        fun bindPromotion(data: TraktPromotionData) {
            title.setText(R.string.home_trakt)
            text.setText(R.string.home_trakt_promotion)
            itemView.setOnClickListener { listener.onNavigate(data) }
        }
    }

    /** Opens the detail screen of a card's movie, show or episode. */
    private fun openDetail(view: View, entity: EntityBase) {
        // The when has no else branch, so these three types cover every EntityBase, and each maps
        // to its own destination and argument key.
        val (destination, key) = when (entity) {
            is MovieEntity -> com.dorroro.ads.R.id.movieDetailFragment to "movieEntity"
            is ShowEntity -> com.dorroro.ads.R.id.showDetailFragment to "showEntity"
            is EpisodeEntity -> com.dorroro.ads.R.id.episodeDetailFragment to "episodeEntity"
        }
        // The detail screen gets the entity under its type's key and the title as a separate
        // argument.
        val bundle: Bundle = bundleOf(key to entity, "title" to entity.general.title)
        NavigationHelper.navigate(view.findNavController(), destination, bundle)
    }

    private companion object {
        const val ROW = 0
        const val TEXT = 1
    }
}
