/*
 * Binds the browse screen's list, its pull-to-refresh wrapper and its loading bar, found by id
 * once when the binding is built; construction throws if the layout lacks any of them.
 */
package databinding

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of fragment_browse. */
class BrowseBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    val loadingView: ContentLoadingProgressBar = rootView.findViewById(R.id.loadingView)
}
