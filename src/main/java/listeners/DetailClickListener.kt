/*
 * Toggles the current episode's watchlist state through the fragment's view model when the detail
 * button is clicked; with no current entity it does nothing.
 */
package listeners

import android.view.View
import com.dorroro.detail.ui.EpisodeDetailFragment

/**
 * The episode screen's detail button: kind 3 toggles the episode on the watchlist.
 */
class DetailClickListener(private val fragment: EpisodeDetailFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind != 3) return
        val entity = fragment.viewModel.currentEntity() ?: return
        // A null watchlist_at means the episode is not on the watchlist yet, so it is added.
        if (entity.userAction.watchlist_at == null) {
            fragment.viewModel.addToWatchlist(entity)
        } else {
            fragment.viewModel.removeFromWatchlist(entity)
        }
    }
}
