/*
 * Base view model for sign-in screens: subclasses supply the authorization URL and post progress
 * and errors to the two LiveData fields, which nothing in this class sets.
 */
package login

import android.content.Context
import android.content.Intent
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID
import navigation.NavigationHelper

/**
 * A sign-in screen's view model: opens the service's authorization page [buildAuthUrl] in the
 * browser or in an in-app tab, and reports the end of a sign-in step in [progressLiveData] and a
 * failed one in [errorMessageLiveData].
 */
abstract class ContextViewModel(val context: Context) : ViewModel() {
    val progressLiveData = MutableLiveData<Boolean>()
    val errorMessageLiveData = MutableLiveData<String>()

    abstract fun buildAuthUrl(): String

    fun uuid(): String = UUID.randomUUID().toString()

    fun startWebBrowserAuth() {
        // The browser helper adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs when context
        // is not an Activity.
        NavigationHelper.openWebBrowser(context, buildAuthUrl())
    }

    fun startWebViewAuth() {
        val tab = CustomTabsIntent.Builder().setShowTitle(true).build()
        // The tab is also launched from context, so it needs the same new-task flag.
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        tab.launchUrl(context, buildAuthUrl().toUri())
    }
}
