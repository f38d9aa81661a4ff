/*
 * Serves Unity Ads and uses each ad format's enum name as the placement id, so INTERSTITIAL loads
 * and shows the placement of that name.
 */
package com.dorroro.ads.unity

import android.app.Activity
import com.dorroro.ads.AdProvider
import com.dorroro.ads.AdRequest
import com.dorroro.ads.LoadAdListener
import com.dorroro.ads.ShowAdsListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

/**
 * Unity Ads: one placement per ad format; the game id is the setting "unity.game.id".
 */
class UnityAdProvider(eCpm: Double) : AdProvider(eCpm) {
    /**
     * Kept by init for use in show; it is null until init runs.
     */
    private var activity: Activity? = null

    override fun init(activity: Activity) {
        this.activity = activity
        UnityAds.initialize(activity.applicationContext, System.getProperty("unity.game.id", ""))
    }

    override fun load(adRequest: AdRequest, listener: LoadAdListener) {
        UnityAds.load(adRequest.adFormat.name, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) = listener.onLoaded(adRequest)

            // The failure text joins the placement, the error name and the message, and each one
            // prints as null when absent.
            override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) =
                listener.onLoadFailed(adRequest, "$placementId ${error?.name} $message")
        })
    }

    override fun show(adRequest: AdRequest, listener: ShowAdsListener) {
        UnityAds.show(activity, adRequest.adFormat.name, UnityShowListener(listener, adRequest))
    }
}
