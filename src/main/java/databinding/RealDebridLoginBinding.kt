/*
 * Binds the login screen's three sign-in buttons and its loading bar, found by id once; all must
 * exist or construction throws.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** The views of realdebird_login_fragment. */
class RealDebridLoginBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * These property names differ from their ids (btn_auth_*), so search by id when editing the
     * layout.
     */
    val webBrowserButton: Button = rootView.findViewById(R.id.btn_auth_webbrowser)
    val webViewButton: Button = rootView.findViewById(R.id.btn_auth_webview)
    val deviceCodeButton: Button = rootView.findViewById(R.id.btn_auth_device_code)
    val loadingView: ContentLoadingProgressBar = rootView.findViewById(R.id.loadingView)
}
