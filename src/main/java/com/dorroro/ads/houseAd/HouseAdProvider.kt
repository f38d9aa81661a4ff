/*
 * Wraps one HouseAdsInterstitial. Both load and show set the class-wide
 * HouseAdsInterstitial.listener, so only the listener from the latest call hears events.
 */
package com.dorroro.ads.houseAd

import android.app.Activity
import adlistener.AdEventListener
import com.dorroro.ads.AdProvider
import com.dorroro.ads.AdRequest
import com.dorroro.ads.LoadAdListener
import com.dorroro.ads.ShowAdsListener
import com.sosoft.housead.HouseAdsInterstitial

/**
 * The app's own house ads, shown full screen.
 */
class HouseAdProvider(eCpm: Double) : AdProvider(eCpm) {
    private val interstitial = HouseAdsInterstitial()

    override fun init(activity: Activity) {}

    override fun load(adRequest: AdRequest, listener: LoadAdListener) {
        // Only load success and load failure reach the caller; other events are ignored, and a
        // failure without a message reports an empty text.
        HouseAdsInterstitial.listener = object : AdEventListener {
            override fun onApplicationLeft() {}
            override fun onAdLoaded() = listener.onLoaded(adRequest)
            override fun onAdClosed() {}
            override fun onAdFailedToLoad(exception: Exception) = listener.onLoadFailed(adRequest, exception.message ?: "")
            override fun onAdShown() {}
        }
        interstitial.loadAd()
    }

    override fun show(adRequest: AdRequest, listener: ShowAdsListener) {
        // An ad that is not loaded yet fails at once instead of showing; otherwise the show
        // listener replaces the load listener before show is called.
        if (interstitial.isAdLoaded()) {
            HouseAdsInterstitial.listener = HouseAdShowListener(listener, adRequest)
            interstitial.show()
        } else {
            listener.onShowFailed(adRequest, "house ad not loaded")
        }
    }
}
