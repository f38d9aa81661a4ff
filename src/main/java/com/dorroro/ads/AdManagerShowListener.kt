/*
 * Reports one provider's show events to AdManager: clicks, rewards and successful shows are only
 * logged, while a show failure is logged as an error and passed to showAds with the next index.
 * The request object is reused unchanged, so the next provider gets the same format and container.
 */
package com.dorroro.ads

import logging.AppLogger

// Show listener: on failure, retries showing with the next provider.
class AdManagerShowListener(
        private val currentProvider: AdProvider,
        private val manager: AdManager,
        private val index: Int
) : ShowAdsListener {
    override fun onAdClick(adRequest: AdRequest) {
        AppLogger.log("${currentProvider.javaClass.name} onAdClick ${adRequest.adFormat.name}")
    }

    override fun onRewarded(adRequest: AdRequest) {
        AppLogger.log("${currentProvider.javaClass.name} onRewarded ${adRequest.adFormat.name}")
    }

    override fun onShowFailed(adRequest: AdRequest, error: String) {
        AppLogger.e(
                "${currentProvider.javaClass.name} onShowFailed ${adRequest.adFormat.name} error=$error"
        )
        manager.showAds(adRequest = adRequest, index + 1)
    }

    override fun onShown(adRequest: AdRequest) {
        AppLogger.log("${currentProvider.javaClass.name} onShown ${adRequest.adFormat.name}")
    }
}
