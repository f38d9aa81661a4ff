/*
 * Finds the stream screen's list, progress bar, empty view and loading view once, at construction,
 * and keeps them for the fragment to use.
 */
package databinding

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.core.ui.EmptyView

/** Views of stream_fragment. */
class StreamFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    /**
     * A missing id, or an id on a view of another type, makes the constructor throw.
     */
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)
    val emptyView: EmptyView = rootView.findViewById(R.id.emptyView)
    val loadingView: View = rootView.findViewById(R.id.loadingView)
}
