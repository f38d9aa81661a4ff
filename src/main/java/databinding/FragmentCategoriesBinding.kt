/*
 * Binds the categories screen's bottom navigation, found by id once when the binding is built; the
 * id must be in the layout.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The views of fragment_categories. */
class FragmentCategoriesBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val bottomNavigation: BottomNavigationView = rootView.findViewById(R.id.bottomNavigation)
}
