/*
 * Gives the shared listener the field, possibly null, and a refresh to call afterwards.
 */
package app.textinput

import android.widget.EditText

/**
 * A text field's clear-text end icon, as the shared click listener reaches it.
 */
abstract class ClearTextAction {
    abstract val editText: EditText?

    /** Updates the icon to the field's text. */
    abstract fun refreshState()
}
