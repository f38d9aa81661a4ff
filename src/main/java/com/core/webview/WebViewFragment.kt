/*
 * Shows a WebView with JavaScript on that loads the address in the fragment's "url" argument. It
 * registers a back-press callback tied to the view's lifecycle. PageClient makes the WebView
 * visible once a page finishes loading.
 */
package com.core.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.base.BaseFragment
import callback.BackPressedCallback
import com.dorroro.ads.R
import databinding.WebViewBinding

class WebViewFragment : BaseFragment<WebViewBinding>() {

    override fun getLayoutId(): Int = R.layout.webview

    companion object {
        const val DEFAULT_ARG = 0
    }

    var backPressedCallback: BackPressedCallback? = null



    override fun onDestroy() {
        // The null check covers a fragment whose view was never created, so no callback was made.
        backPressedCallback?.remove()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        binding.webView.webViewClient = PageClient()

        // A missing argument or key leaves the view without a page.
        val url = arguments?.getString("url")
        url?.let {
            binding.webView.loadUrl(it)
        }

        val activity = requireActivity()
        // Each view creation replaces the field. The view is the lifecycle owner, so the callback
        // is removed with the view and a new view registers its own.
        backPressedCallback = BackPressedCallback(this)
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
    }

    class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The view parameter is nullable in this override, so a null view is skipped.
            view?.visibility = View.VISIBLE
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }

    }
}
