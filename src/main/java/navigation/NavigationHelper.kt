/*
 * Static navigation helpers; deep links pass through navigateToRequest, so detail links arrive
 * with built entities.
 */
package navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import extensions.navigateToRequest

/**
 * Moves between the screens of the navigation graph.
 */
object NavigationHelper {
    fun navigate(controller: NavController, direction: Int, bundle: Bundle? = null) {
        controller.navigate(direction, bundle)
    }

    fun navigateToDeepLink(controller: NavController, request: NavDeepLinkRequest) {
        controller.navigateToRequest(request)
    }

    fun openWebBrowser(context: Context, url: String) {
        // The new-task flag lets non-Activity contexts start the browser; startActivity throws
        // when no app can open the URL.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
