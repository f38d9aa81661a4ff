/*
 * Finds the torrent screen's list and loader once, at construction; a missing id or a view of the
 * wrong type makes the constructor throw.
 */
package databinding

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of realdedrid_torrent_fragment. */
class TorrentFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val loader: ContentLoadingProgressBar = rootView.findViewById(R.id.loader)
}
