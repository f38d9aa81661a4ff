/*
 * Binds two lists, selectedList and unselectedList, found by id once when the binding is built;
 * both ids must exist.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of extension_fragment. */
class ExtensionFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val selectedList: RecyclerView = rootView.findViewById(R.id.selectedList)
    val unselectedList: RecyclerView = rootView.findViewById(R.id.unselectedList)
}
