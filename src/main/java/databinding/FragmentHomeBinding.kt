/*
 * Binds the home screen's list, action button, ad container and two views that are only in some
 * layouts. All are found by id once when the binding is built.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.bottomappbar.BottomAppBar

/** Views of fragment_home; the bottom bar and the progress bar are in some layouts only. */
class FragmentHomeBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    /**
     * Typed as nullable because findViewById returns null when a layout lacks the id; bottomAppBar
     * and progressBar need null checks, while the other views throw at construction if missing.
     */
    val bottomAppBar: BottomAppBar? = rootView.findViewById(R.id.bottomAppBar)
    val actionButton: View = rootView.findViewById(R.id.actionButton)
    val progressBar: ContentLoadingProgressBar? = rootView.findViewById(R.id.progressBar)
    val adContainer: FrameLayout = rootView.findViewById(R.id.adContainer)
}
