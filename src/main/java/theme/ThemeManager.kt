/*
 * Style resources keyed by integer, and only key 0, AppTheme, is registered.
 */
package theme

import android.util.SparseIntArray
import cloud.talrolor.sstream.R

/**
 * The themes that each activity applies at start, in key order.
 */
object ThemeManager {
    val themes = SparseIntArray().apply { put(0, R.style.AppTheme) }
}
