/*
 * Models the player controls' settings menu as a FrameLayout that holds the player, the settings
 * popup and its anchor, and the adapters for the settings, playback-speed and audio-track lists.
 * To show a list, pass one of those adapters and a non-null anchor to showSettingsWindow;
 * settingsAnchor is nullable, so check it first. The nested row and list types keep a controlView
 * reference to reach these parts.
 */
package com.google.android.exoplayer2.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player

/**
 * The player control view's settings menu as the app's merged click handlers reach it. The
 * library keeps these parts private, so the handlers name them here. Nothing in the app builds one.
 */
abstract class SettingsControlView(
    context: Context,
    val player: Player?,
    val settingsAdapter: SettingsAdapter,
    val settingsWindow: PopupWindow,
    val settingsAnchor: View?,
    val playbackSpeedAdapter: RecyclerView.Adapter<*>,
    val audioTrackAdapter: RecyclerView.Adapter<*>
) : FrameLayout(context) {

    /** Shows [adapter]'s list in the settings window at [anchor]. */
    abstract fun showSettingsWindow(adapter: RecyclerView.Adapter<*>, anchor: View)

    /** The control view's own click action. */
    abstract fun handleClick()

    /** The settings rows' sub-texts. */
    class SettingsAdapter(val subTexts: Array<String?>)

    /** A row of the settings list. */
    abstract class SettingViewHolder(itemView: View, val controlView: SettingsControlView) : RecyclerView.ViewHolder(itemView)

    /** The audio-track list of the settings menu. */
    abstract class AudioTrackList(val controlView: SettingsControlView)

    companion object {
        // Calls the view's own handleClick, so what happens is whatever the subclass implements.
        fun handleClick(view: SettingsControlView) = view.handleClick()
    }
}
