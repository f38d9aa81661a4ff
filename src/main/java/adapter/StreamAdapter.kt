/*
 * Each StreamEntity becomes a StreamRowHolder row with a title, a detail line and a Subtitles
 * button, and every tap goes back through Listener, which the hosting screen implements. Lists
 * arrive through submitList. DIFF matches rows by their playable URL, and onCurrentListChanged
 * asks for focus once the first non-empty list lands.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import playback.PlaybackRequest
import util.AppFeatures

/**
 * The streams found for a movie or an episode: a tap picks the stream, its button opens the
 * subtitles (a long press on it, the subtitle account settings).
 */
class StreamAdapter(private val listener: Listener) : ListAdapter<StreamEntity, StreamRowHolder>(DIFF) {

    interface Listener {
        fun focusFirstItem()
        fun openAccountsSettings()
        fun onStreamSelected(entity: StreamEntity)
        fun showFileItems(entity: StreamEntity)
        fun openPlayer(playData: PlaybackRequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StreamRowHolder.create(parent)

    override fun onBindViewHolder(holder: StreamRowHolder, position: Int) {
        val stream = getItem(position)
        // An empty fileName counts as missing, so the raw link is shown instead.
        holder.title.text = stream.fileName?.ifEmpty { null } ?: stream.link
        // premiumType indexes PremiumType's declaration order. An index outside it gives an empty
        // service, which the filter below drops. A name such as A_B shows as A-B.
        val service = PremiumType.values().getOrNull(stream.premiumType)?.name?.replace('_', '-') ?: ""
        // Empty parts are left out, so a stream with no provider, no service and a size of 0 shows
        // only its quality name, with no stray separators.
        holder.subtitle.text = listOf(stream.quality.name, stream.providerName, service,
            if (stream.fileSize > 0) AppFeatures.formatSize(stream.fileSize) else "")
            .filter { it.isNotEmpty() }.joinToString(" · ")
        holder.itemView.setOnClickListener { listener.onStreamSelected(stream) }
        holder.action.visibility = View.VISIBLE
        holder.action.setText(R.string.subtitles)
        holder.action.setOnClickListener { listener.showFileItems(stream) }
        // Returning true consumes the long press, so the button's click does not also fire.
        holder.action.setOnLongClickListener {
            listener.openAccountsSettings()
            true
        }
    }

    /** The first list that has items gets the focus, so a remote starts on the best stream. */
    override fun onCurrentListChanged(previousList: MutableList<StreamEntity>, currentList: MutableList<StreamEntity>) {
        if (previousList.isEmpty() && currentList.isNotEmpty()) listener.focusFirstItem()
    }

    private object DIFF : DiffUtil.ItemCallback<StreamEntity>() {
        /**
         * Two rows are the same stream when resolvedUrl matches, or link when resolvedUrl is null.
         * Elvis binds tighter than ==, so each side is resolved before comparing.
         */
        override fun areItemsTheSame(oldItem: StreamEntity, newItem: StreamEntity) =
            oldItem.resolvedUrl ?: oldItem.link == newItem.resolvedUrl ?: newItem.link
        override fun areContentsTheSame(oldItem: StreamEntity, newItem: StreamEntity) = oldItem == newItem
    }
}
