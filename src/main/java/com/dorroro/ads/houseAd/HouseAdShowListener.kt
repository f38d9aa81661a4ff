/*
 * Adapts ad event callbacks to a ShowAdsListener for one AdRequest; only the shown event is
 * forwarded, and load, close, failure and leave events are ignored.
 */
package com.dorroro.ads.houseAd

import com.dorroro.ads.AdRequest
import com.dorroro.ads.ShowAdsListener
import adlistener.AdEventListener

class HouseAdShowListener(private val listener: ShowAdsListener, private val adRequest: AdRequest) : AdEventListener {
    override fun onApplicationLeft() {}
    override fun onAdLoaded() {}
    override fun onAdClosed() {}
    override fun onAdFailedToLoad(exception: Exception) {
    }

    override fun onAdShown() {
        listener.onShown(adRequest)
    }
}
