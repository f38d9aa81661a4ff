/*
 * Binds the menu's back and close buttons, found by id once; both ids must be in the layout.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.button.MaterialButton

/** Views of menu_layout. */
class MenuBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val buttonBack: MaterialButton = rootView.findViewById(R.id.buttonBack)
    val buttonClose: MaterialButton = rootView.findViewById(R.id.buttonClose)
}
