/*
 * Shows short snackbars for plain messages and long ones when there is an action; each needs the
 * fragment's view, because requireView throws when there is none.
 */
package extensions

import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

fun Fragment.showSnackBarInfo(message: String) {
    Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show()
}

fun Fragment.showSnackBarInfo(message: String, actionText: Int, action: () -> Unit) {
    Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG).setAction(actionText) { action() }.show()
}

/**
 * A throwable without a message is shown by its toString.
 */
fun Fragment.showSnackbarError(throwable: Throwable) = showSnackBarInfo(throwable.message ?: throwable.toString())

fun Fragment.showSnackbarWithAction(throwable: Throwable, actionText: Int, action: () -> Unit) =
    showSnackBarInfo(throwable.message ?: throwable.toString(), actionText, action)
