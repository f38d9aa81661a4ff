/*
 * Finds the subtitle sheet's list, language label and progress bar once, when the binding is
 * built, so the sheet afterwards reads fixed references.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of subtitles_bottom_sheet. */
class SubtitlesBottomSheetBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    /**
     * Each lookup must succeed: a missing id makes construction throw.
     */
    val subtitlesRecycler: RecyclerView = rootView.findViewById(R.id.subtitlesRecycler)
    val languagesText: TextView = rootView.findViewById(R.id.languagesText)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)
}
