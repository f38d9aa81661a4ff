package com.google.android.exoplayer2.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player

/**
 * The player control view's settings menu as the app's merged click handlers reach it. The
 * library keeps these parts private, so the handlers name them here: [v0] the player, [g] the
 * settings rows' sub-texts, [l] the settings window, [A] its anchor, [h] the speed list, [j] the
 * audio-track list. Nothing in the app builds one.
 */
abstract class d_2(
    context: Context,
    val v0: Player?,
    val g: a_1,
    val l: PopupWindow,
    val A: View?,
    val h: RecyclerView.Adapter<*>,
    val j: RecyclerView.Adapter<*>
) : FrameLayout(context) {

    /** Shows [adapter]'s list in the settings window at [anchor]. */
    abstract fun e(adapter: RecyclerView.Adapter<*>, anchor: View)

    /** The control view's own click action. */
    abstract fun a()

    /** The settings rows' sub-texts. */
    class a_1(val b: Array<String?>)

    /** A row of the settings list. */
    abstract class f(itemView: View, val `this$0`: d_2) : RecyclerView.ViewHolder(itemView)

    /** The audio-track list of the settings menu. */
    abstract class a_2(val `this$0$`: d_2)

    companion object {
        fun a(view: d_2) = view.a()
    }
}
