/*
 * Items implement onClick, and onItemClick is a static entry that only forwards the view.
 */
package ui

import android.view.View

/**
 * An item that handles its own clicks through the shared click dispatcher.
 */
interface ClickableItem {
    fun onClick(view: View)

    companion object {
        fun onItemClick(item: ClickableItem, view: View) = item.onClick(view)
    }
}
