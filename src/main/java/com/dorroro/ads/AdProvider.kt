/*
 * Sets what each ad network implements: setup with an activity, loading a request and showing it,
 * with outcomes reported through the two listener types below; eCpm is the figure providers are
 * ranked by.
 */
package com.dorroro.ads

import android.app.Activity

/**
 * An ad network that AdManager asks in eCPM order.
 */
abstract class AdProvider(val eCpm: Double) {
    abstract fun init(activity: Activity)
    abstract fun load(adRequest: AdRequest, listener: LoadAdListener)
    abstract fun show(adRequest: AdRequest, listener: ShowAdsListener)
}

interface LoadAdListener {
    fun onLoadFailed(adRequest: AdRequest, error: String)
    fun onLoaded(adRequest: AdRequest)
}

interface ShowAdsListener {
    fun onAdClick(adRequest: AdRequest)
    fun onRewarded(adRequest: AdRequest)
    fun onShowFailed(adRequest: AdRequest, msg: String)
    fun onShown(adRequest: AdRequest)
}
