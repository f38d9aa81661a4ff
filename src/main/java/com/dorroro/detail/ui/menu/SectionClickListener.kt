/*
 * Toggles a menu section open or closed on each header click.
 */
package com.dorroro.detail.ui.menu

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A menu section's header: shows or hides the section's list, turns its arrow and keeps the state
 * under [key].
 */
class SectionClickListener(
    private val list: RecyclerView,
    private val icon: ImageView,
    private val fragment: MenuDetailFragment,
    private val key: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        // INVISIBLE also counts as closed. Clicking a GONE list shows it, turns the arrow to 180
        // degrees and stores true under key; apply writes in the background.
        val expand = list.visibility != View.VISIBLE
        list.visibility = if (expand) View.VISIBLE else View.GONE
        icon.rotation = if (expand) 180f else MenuDetailFragment.NO_OFFSET.toFloat()
        fragment.sharedPreferences.edit().putBoolean(key, expand).apply()
    }
}
