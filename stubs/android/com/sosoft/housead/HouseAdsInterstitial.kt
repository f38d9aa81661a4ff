// Stand-in for the house-ads library, which is not rebuilt here: it never has an ad, so loading
// reports a failure and nothing is shown.
package com.sosoft.housead

import android.app.Activity
import adlistener.AdEventListener

class HouseAdsInterstitial {
    fun loadAd() {
        listener?.onAdFailedToLoad(Exception("no house ad"))
    }

    fun isAdLoaded(): Boolean = false

    fun show() {}

    /** The full-screen ad; never started by this stand-in. */
    class InterstitialActivity : Activity()

    companion object {
        @JvmStatic
        var listener: AdEventListener? = null
    }
}
