/*
 * Implementers react in handleClick, which, unlike ClickableItem's onClick, gets no view.
 */
package widget

/**
 * A widget that handles its own clicks through the shared click dispatcher.
 */
interface ClickableWidget {
    fun handleClick()
}
