/*
 * Binds the home filter menu's sort, year and vote buttons, each a MaterialButton found once by
 * id; a missing id makes construction throw.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.button.MaterialButton

/** Views of menu_home_filter. */
class MenuHomeFilterBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val sortButton: MaterialButton = rootView.findViewById(R.id.sortButton)
    val yearButton: MaterialButton = rootView.findViewById(R.id.yearButton)
    val voteButton: MaterialButton = rootView.findViewById(R.id.voteButton)
}
