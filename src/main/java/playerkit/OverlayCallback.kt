/*
 * Listens to the YouTubeOverlay: the overlay is shown while its animation runs and hidden after,
 * and the controller is kept out of the way.
 */
package playerkit

import android.view.View
import com.dorroro.exoplayer.PlayerActivity
import com.dorroro.exoplayer.youtube.YouTubeOverlay

/**
 * Shows the seek overlay over the player while it gives feedback, with the controls hidden.
 */
class OverlayCallback(private val activity: PlayerActivity, private val overlay: YouTubeOverlay) :
    YouTubeOverlay.PerformListener {
    override fun onAnimationStart() {
        overlay.visibility = View.VISIBLE
        // playerView may be null, and then nothing is hidden.
        activity.playerView?.hideController()
    }

    override fun onAnimationEnd() {
        overlay.visibility = View.GONE
    }
}
