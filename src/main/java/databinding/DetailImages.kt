/*
 * Provides two ImageView helpers that the bindings share: one loads a URL with Glide or clears the
 * view, and the other first turns a Logo's file path into a URL.
 */
package databinding

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.domain.network.api.tmdb.model.Logo
import com.domain.persistence.entities.EntityBase

/** Loads [url] into the image view; no url clears it. */
internal fun ImageView.show(url: String?) {
    // Glide.with(this) ties the request to the view's lifecycle, and the null branch stops an old
    // image from staying in place.
    if (url == null) setImageDrawable(null) else Glide.with(this).load(url).into(this)
}

/** Loads TMDB's image of [logo]. */
internal fun ImageView.show(logo: Logo) = show(EntityBase.tmdbImage(logo.filePath))
