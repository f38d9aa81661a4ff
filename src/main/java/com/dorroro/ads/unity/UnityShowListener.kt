/*
 * Bridges Unity Ads show callbacks to a ShowAdsListener bound to one AdRequest: show start counts
 * as shown, clicks and failures are forwarded, and completion is only logged.
 */
package com.dorroro.ads.unity

import com.dorroro.ads.AdRequest
import com.dorroro.ads.ShowAdsListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import logging.AppLogger

class UnityShowListener(
    private val listener: ShowAdsListener, private val adRequest: AdRequest
) : IUnityAdsShowListener {
    override fun onUnityAdsShowFailure(
        placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?
    ) {
        // Nullable parts are interpolated as they are, so a missing placement, error or message
        // appears as null in the text.
        listener.onShowFailed(adRequest, msg = "$placementId ${error?.name} $message")
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        listener.onAdClick(adRequest)
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        listener.onShown(adRequest)
    }

    override fun onUnityAdsShowComplete(
        placementId: String?, state: UnityAds.UnityAdsShowCompletionState?
    ) {
        AppLogger.logger("$placementId ${state?.name}")
    }
}
