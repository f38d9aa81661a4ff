/*
 * Finds the videos screen's list and loading indicator once, when the binding is built; both
 * lookups must succeed or the constructor throws.
 */
package databinding

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/**
 * The views of the videos screen (video_list).
 */
class VideosBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val videosRecycler: RecyclerView = rootView.findViewById(R.id.videosRecycler)
    val loadingProgress: ContentLoadingProgressBar = rootView.findViewById(R.id.loadingProgress)
}
