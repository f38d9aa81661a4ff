/*
 * Declares an abstract adapter type whose view holders expose a binding with a container view, a
 * linear progress indicator, and title and subtitle text views.
 */
package items

import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator

/** Shape of the list adapter whose rows the merged palette callback (MultiCallback) tints; nothing in the app builds it. */
abstract class ItemAdapter {
    abstract class ViewHolder {
        abstract val binding: Binding
    }

    interface Binding {
        val container: View
        val indicator: LinearProgressIndicator
        val title: TextView
        val subtitle: TextView
    }
}
