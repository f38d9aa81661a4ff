/*
 * Gives a screen its WebView, found once in the given root; a missing id makes construction throw.
 */
package databinding

import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

class WebViewBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val webView: WebView = rootView.findViewById(R.id.webView)
}
