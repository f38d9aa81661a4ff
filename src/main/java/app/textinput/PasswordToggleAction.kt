/*
 * Unlike ClearTextAction, its field is typed non-null, so callers need no null check.
 */
package app.textinput

import android.widget.EditText

/**
 * A password field's show/hide end icon, as the shared click listener reaches it.
 */
abstract class PasswordToggleAction {
    abstract val editText: EditText

    /** Updates the icon to whether the password shows. */
    abstract fun refreshState()
}
