package androidx.appcompat.widget

import android.content.Context
import android.graphics.Color

/**
 * The app's player colours (the minifier moved the helper into this package).
 */
object s_2 {
    /** The navigation bar's colour behind a full-screen video. */
    fun a(context: Context): Int = Color.BLACK
}
