/*
 * Binds the my-list screen's pager and tabs, plus a login prompt and sync button that may be
 * absent from the layout.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import cloud.talrolor.sstream.R
import com.google.android.material.tabs.TabLayout

/** Views of fragment_mylist. */
class FragmentMylistBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val viewPager: ViewPager2 = rootView.findViewById(R.id.viewPager)
    val tabLayout: TabLayout = rootView.findViewById(R.id.tabLayout)
    /**
     * Nullable, so a layout without these ids gives null here instead of failing construction.
     */
    val loginPrompt: View? = rootView.findViewById(R.id.loginPrompt)
    val syncButton: View? = rootView.findViewById(R.id.syncButton)
}
