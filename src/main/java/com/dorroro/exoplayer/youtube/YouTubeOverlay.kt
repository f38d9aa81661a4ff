/*
 * Shows a vertically centered label over the player and performs the seek itself. onDoubleTap
 * moves the player, puts the step on the tapped side and schedules hide. Repeated taps restart the
 * hide delay, so PerformListener gets a start for every tap but only one end, after the last tap.
 */
package com.dorroro.exoplayer.youtube

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.Player

/**
 * The double-tap seek feedback over the player, as in YouTube: a double tap on the left half goes
 * back [SEEK_MS], on the right half forward, and the overlay shows which for a moment.
 */
class YouTubeOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Told when the feedback appears and when it is gone. */
    interface PerformListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    var overlayCallback: PerformListener? = null
    var player: Player? = null

    private val label = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 20f
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
    }
    private val hide = Runnable {
        label.text = ""
        overlayCallback?.onAnimationEnd()
    }

    init {
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    /** Seeks for a double tap at [x] (in the player view of width [width]) and shows it. */
    fun onDoubleTap(x: Float, width: Int) {
        val player = player ?: return
        // A tap exactly in the middle counts as back: with width 1080, x 540 seeks back and x 541
        // seeks forward.
        val forward = x > width / 2f
        val target = if (forward) player.currentPosition + SEEK_MS else player.currentPosition - SEEK_MS
        // The target is clamped to 0 and, when the duration is positive, to the duration. For
        // example, position 4000 going back gives -6000, which is clamped to 0. An unknown
        // duration leaves only the lower bound.
        player.seekTo(target.coerceIn(0, if (player.duration > 0) player.duration else Long.MAX_VALUE))
        overlayCallback?.onAnimationStart()
        label.text = if (forward) "+${SEEK_MS / 1000}s" else "-${SEEK_MS / 1000}s"
        (label.layoutParams as LayoutParams).gravity = Gravity.CENTER_VERTICAL or (if (forward) Gravity.END else Gravity.START)
        label.requestLayout()
        // Cancelling the pending hide before posting it again keeps the label visible for SHOW_MS
        // after the latest tap.
        removeCallbacks(hide)
        postDelayed(hide, SHOW_MS)
    }

    companion object {
        const val SEEK_MS = 10_000L
        const val SHOW_MS = 650L
    }
}
