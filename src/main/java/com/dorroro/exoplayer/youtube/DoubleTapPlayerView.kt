/*
 * Sends every touch on the player view through a GestureDetector. Two tap-ups within
 * doubleTapDelay ms make the attached overlay seek. A confirmed single tap goes to performClick,
 * which StyledPlayerView uses to show or hide its controls.
 */
package com.dorroro.exoplayer.youtube

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * A player view that tells a double tap to its [YouTubeOverlay] (seek) and a single tap to the
 * controls.
 */
class DoubleTapPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StyledPlayerView(context, attrs) {

    private var overlay: YouTubeOverlay? = null
    private var doubleTapDelay = 650L
    private var lastTapTime = 0L

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true claims the gesture at ACTION_DOWN, so this view keeps receiving the
        // events that follow.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val now = e.eventTime
            val overlay = overlay
            // Times come from the events. For example, tap-ups at 1000 and 1400 ms are 400 ms
            // apart, which is under 650, so the second one seeks. Because lastTapTime moves on
            // every tap, a third tap at 1900 seeks again.
            if (overlay != null && now - lastTapTime < doubleTapDelay) {
                overlay.onDoubleTap(e.x, width)
                lastTapTime = now
                return true
            }
            lastTapTime = now
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    /** Taps closer together than [delay] ms count as a double tap. */
    fun setDoubleTapDelay(delay: Long) {
        doubleTapDelay = delay
    }

    fun attachOverlay(overlay: YouTubeOverlay) {
        this.overlay = overlay
    }

    /** Switches between fitting the video in the view and filling the view with it. */
    fun resizePlayer() {
        // Any mode other than FIT, not only ZOOM, switches back to FIT.
        resizeMode = if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        else AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    /**
     * super is not called, so the detector replaces all of StyledPlayerView's own touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
