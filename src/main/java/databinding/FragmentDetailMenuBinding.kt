/*
 * Binds the "open with" menu's three sections, each made of a list, a title and an expand icon.
 * The sections are discover, scrapers and extra. All nine views are non-null and looked up once,
 * so the layout must contain every id.
 */
package databinding

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.textview.MaterialTextView

/**
 * The views of the "open with" menu (fragment_detail_menu): its link, scraper and extra-link sections.
 */
class FragmentDetailMenuBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    /**
     * Views are grouped by section so each section's list, title and expand icon are declared
     * together.
     */
    val discoverItems: RecyclerView = rootView.findViewById(R.id.discoverItems)
    val titleDiscover: MaterialTextView = rootView.findViewById(R.id.titleDiscover)
    val iconExpandDiscover: ImageView = rootView.findViewById(R.id.iconExpandDiscover)
    val scraperItems: RecyclerView = rootView.findViewById(R.id.scraperItems)
    val titleScrapers: MaterialTextView = rootView.findViewById(R.id.titleScrapers)
    val iconExpandScrapers: ImageView = rootView.findViewById(R.id.iconExpandScrapers)
    val extraItems: RecyclerView = rootView.findViewById(R.id.extraItems)
    val titleExtra: MaterialTextView = rootView.findViewById(R.id.titleExtra)
    val iconExpandExtra: ImageView = rootView.findViewById(R.id.iconExpandExtra)
}
