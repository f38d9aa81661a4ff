/*
 * Binds the links bottom sheet's single list, rv, found by id once when the binding is built.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of realdebrid_links_bottom_sheet. */
class RealDebridLinksBottomSheetBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val rv: RecyclerView = rootView.findViewById(R.id.rv)
}
