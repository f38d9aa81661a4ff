/*
 * One listener class serves several buttons. kind picks a branch, and target is cast to the
 * fragment type that branch expects.
 */
package app.base

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.menu.MenuFragment
import com.dorroro.detail.ui.MovieDetailFragment

/**
 * Click listener of a fragment's buttons; [kind] selects the action run on [target].
 */
class FragmentClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any kind not matched here does nothing.
        when (kind) {
            // The drawer menu's close button: closing the drawer pops every menu.
            1 -> (target as MenuFragment).drawerLayout?.closeDrawers()
            // The movie's watchlist button toggles on watchlist_at.
            4 -> {
                val fragment = target as MovieDetailFragment
                val entity = fragment.viewModel.currentEntity()
                // With no current entity, the tap does nothing.
                if (entity != null) {
                    if (entity.userAction.watchlist_at == null) {
                        fragment.viewModel.addToWatchlist(entity)
                    } else {
                        fragment.viewModel.removeFromWatchlist(entity)
                    }
                }
            }
        }
    }
}
