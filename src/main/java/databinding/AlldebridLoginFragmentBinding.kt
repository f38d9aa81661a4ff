/*
 * Binds the login screen's views, each found by id once when the binding is built. Because the
 * properties are non-null, a layout missing any of these ids makes construction throw.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** The views of alldebird_login_fragment. */
class AlldebridLoginFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)
    val pinContainer: View = rootView.findViewById(R.id.pinContainer)
    val pinText: TextView = rootView.findViewById(R.id.pinText)
    val actionButton: Button = rootView.findViewById(R.id.actionButton)
}
