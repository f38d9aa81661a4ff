/*
 * Binds a choices menu's title and options, found by id once when the binding is built.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of menu_choices. */
class MenuChoicesBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val title: TextView = rootView.findViewById(R.id.title)
    /**
     * A LinearLayout, so choices are added as child views instead of through an adapter.
     */
    val options: LinearLayout = rootView.findViewById(R.id.options)
}
