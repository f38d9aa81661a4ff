/*
 * Binds the tab categories screen's chip group and an optional progress bar, found by id once.
 */
package databinding

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.chip.ChipGroup

/** The views of fragment_tab_categories. */
class FragmentTabCategoriesBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val chipGroup: ChipGroup = rootView.findViewById(R.id.chipGroup)
    /**
     * Nullable, so layouts without a progress bar still build; callers must check it for null.
     */
    val progressBar: ContentLoadingProgressBar? = rootView.findViewById(R.id.progressBar)
}
