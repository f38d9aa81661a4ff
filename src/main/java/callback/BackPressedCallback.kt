/*
 * Goes back in page history while it can; on the first page it removes itself, so later back
 * presses skip it, then pops the screen.
 */
package callback

import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.core.webview.WebViewFragment

/**
 * Back in the web view: goes back a page while there is one, else leaves the screen.
 */
class BackPressedCallback(private val fragment: WebViewFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val webView = fragment.binding.webView
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            remove()
            fragment.findNavController().popBackStack()
        }
    }
}
