/*
 * Binds the sync screen: four status icons for history, watchlist, collection and up next, the
 * last-sync text, and the sync button. Each is found once by id and must be present or
 * construction throws.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** The views of fragment_trakt_sync. */
class FragmentTraktSyncBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * The four icons are AppCompatImageViews, one per synced list, in the same order as their
     * names.
     */
    val imgHistoryStatus: AppCompatImageView = rootView.findViewById(R.id.imgHistoryStatus)
    val imgWatchlistStatus: AppCompatImageView = rootView.findViewById(R.id.imgWatchlistStatus)
    val imgCollectionStatus: AppCompatImageView = rootView.findViewById(R.id.imgCollectionStatus)
    val imgUpNextStatus: AppCompatImageView = rootView.findViewById(R.id.imgUpNextStatus)
    val lastSyncText: TextView = rootView.findViewById(R.id.lastSyncText)
    val syncButton: Button = rootView.findViewById(R.id.syncButton)
}
