// Stand-in for the Unity Ads SDK, which is not rebuilt here: it never has an ad to load or show,
// so every request ends in its failure callback.
package com.unity3d.ads

import android.app.Activity
import android.content.Context

object UnityAds {
    enum class UnityAdsLoadError { NO_FILL }
    enum class UnityAdsShowError { NOT_READY }
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /**
     * Empty in this stub; Unity Ads starts its SDK here for gameId.
     */
    @JvmStatic
    fun initialize(context: Context, gameId: String) {}

    @JvmStatic
    fun load(placementId: String, listener: IUnityAdsLoadListener) {
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill")
    }

    @JvmStatic
    fun show(activity: Activity?, placementId: String, listener: IUnityAdsShowListener) {
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad loaded")
    }
}
