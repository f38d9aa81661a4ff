package extensions

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest

fun NavController.navigateTo(resId: Int, args: Bundle?) = navigate(resId, args)

fun NavController.navigateToRequest(request: NavDeepLinkRequest) = navigate(request)
