/*
 * handleClick only forwards the clicked view to the given handler's onClick and returns its
 * result.
 */
package app.view

import android.view.View

/**
 * A view that handles its own clicks through the shared click listener.
 */
interface ViewClickHandler {
    fun onClick(v: View)

    companion object {
        fun handleClick(handler: ViewClickHandler, v: View) = handler.onClick(v)
    }
}
