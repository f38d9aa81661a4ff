/*
 * Binds a show's episode list: the episode list itself, the seasons shown both as scrollable chips
 * and as a list, and a horizontal loading bar. Each is found once by id, and every one must be in
 * the layout or construction throws.
 */
package databinding

import android.view.View
import android.widget.HorizontalScrollView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.chip.ChipGroup

/**
 * The views of a show's episode list (fragment_episode_list_mobile).
 */
class EpisodeListBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val episodeRecycler: RecyclerView = rootView.findViewById(R.id.episodeRecycler)
    /**
     * chipSeasons and seasonRecycler are separate views for the season choice; the layout decides
     * which one is visible.
     */
    val seasonScroll: HorizontalScrollView = rootView.findViewById(R.id.seasonScroll)
    val chipSeasons: ChipGroup = rootView.findViewById(R.id.chipSeasons)
    val seasonRecycler: RecyclerView = rootView.findViewById(R.id.seasonRecycler)
    val loadingBarHorizontal: ContentLoadingProgressBar = rootView.findViewById(R.id.loadingBarHorizontal)
}
