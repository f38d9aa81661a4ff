/*
 * Binds a show logo, sizes the logo image by the logo's aspect ratio, then hides the placeholder
 * and shows the image.
 */
package com.dorroro.detail.ui

import android.view.View
import com.domain.network.api.tmdb.model.Logo

class ShowLogoBinder(private val fragment: ShowDetailFragment) : (Logo) -> Unit {
    override fun invoke(logo: Logo) {
        fragment.detailBinding.bind(logo)
        fragment.detailBinding.logoImage.setAspectRatio(logo.aspectRatio.toFloat())
        fragment.detailBinding.logoPlaceholder?.visibility = View.GONE
        fragment.detailBinding.logoImage.visibility = View.VISIBLE
    }
}
