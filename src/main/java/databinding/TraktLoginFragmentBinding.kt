/*
 * Finds the Trakt sign-in screen's three buttons (browser, in-app view, device code) and its
 * progress bar once, at construction.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** The views of trakt_login_fragment. */
class TraktLoginFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Throws at construction if the root lacks any of these ids.
     */
    val btnAuthWebbrowser: Button = rootView.findViewById(R.id.btn_auth_webbrowser)
    val btnAuthWebview: Button = rootView.findViewById(R.id.btn_auth_webview)
    val btnAuthDeviceCode: Button = rootView.findViewById(R.id.btn_auth_device_code)
    val progress: ContentLoadingProgressBar = rootView.findViewById(R.id.progress)
}
