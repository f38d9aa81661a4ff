package com.dorroro.ads

import android.view.ViewGroup

/**
 * A request for an ad of [adFormat]; banners and native ads go into [container].
 */
data class AdRequest(val adFormat: AdFormat, val container: ViewGroup? = null)
