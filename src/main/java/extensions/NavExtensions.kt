/*
 * Adds NavController helpers; navigateToRequest turns the app's detail links into direct
 * navigation with a built entity, and hands every other link to the navigation graph.
 */
package extensions

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids

fun NavController.navigateTo(resId: Int, args: Bundle?) = navigate(resId, args)

/**
 * A search result's mmat://detail/<movie|show>/?tmdbid=..&title=.. link opens that title's detail screen, which
 * takes the title as an entity; other links go through the graph's deep links.
 */
fun NavController.navigateToRequest(request: NavDeepLinkRequest) {
    val uri = request.uri
    val tmdbid = uri?.getQueryParameter("tmdbid")?.toLongOrNull()
    val title = uri?.getQueryParameter("title").orEmpty()
    val general = GeneralInfo(title, title)
    // Example: host detail, the single path segment show and tmdbid 1399 open the show screen with
    // Ids(1399). A missing or non-numeric tmdbid, another host or more than one segment yields
    // null and goes to else.
    when (uri?.pathSegments?.singleOrNull().takeIf { uri?.host == "detail" && tmdbid != null }) {
        "movie" -> navigate(R.id.movieDetailFragment, bundleOf("movieEntity" to MovieEntity(ids = Ids(tmdbid), general = general), "title" to title))
        "show" -> navigate(R.id.showDetailFragment, bundleOf("showEntity" to ShowEntity(ids = Ids(tmdbid), general = general), "title" to title))
        else -> navigate(request)
    }
}
