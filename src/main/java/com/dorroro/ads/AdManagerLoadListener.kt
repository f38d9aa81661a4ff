/*
 * Reports one provider's load outcome to AdManager: a success is only logged, while a failure is
 * logged as an error and handed back with the provider's position. Each listener keeps just the
 * provider, manager and index it was built with.
 */
package com.dorroro.ads

import logging.AppLogger

// -----------------------------------------------------------------------
// Load listener: on failure, retries loading with the next provider.
// -----------------------------------------------------------------------
class AdManagerLoadListener(
        private val currentProvider: AdProvider,
        private val manager: AdManager,
        private val index: Int
) : LoadAdListener {
    override fun onLoadFailed(adRequest: AdRequest, error: String) {
        AppLogger.e(
                "onLoadFailed ${currentProvider.javaClass.name} ${adRequest.adFormat.name} $error"
        )
        // A failure at index 2 asks loadAds for index 3.
        manager.loadAds(adRequest = adRequest, index = index + 1)
    }

    override fun onLoaded(adRequest: AdRequest) {
        AppLogger.log("${currentProvider.javaClass.name} is loaded with ${adRequest.adFormat.name}")
    }
}
