/*
 * Keeps a list of ad providers built from a JSON configuration stored in preferences, and walks
 * that list by index to load and show ads. Construction builds the list from the last stored
 * configuration; loadAdConfig fetches a new one, stores it and rebuilds the list. loadAds and
 * showAds start at an index and give that provider a listener carrying the manager and the index.
 * An index past the end logs and stops.
 */
package com.dorroro.ads

import android.app.Activity
import android.content.SharedPreferences
import androidx.core.content.edit
import api.SStreamApi
import com.dorroro.ads.houseAd.HouseAdProvider
import com.dorroro.ads.unity.UnityAdProvider
import com.domain.network.api.sstream.model.AdConfig
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import logging.AppLogger

/**
 * Loads and shows ads through the configured providers, highest eCPM first; a provider that
 * fails hands the request to the next one (the listeners do that), and after the last one the
 * request ends unfilled.
 */
@Singleton
class AdManager @Inject constructor(
    private val sStreamApi: SStreamApi,
    private val preferences: SharedPreferences,
    private val gson: Gson
) {
    var providers: List<AdProvider> = providersOf(preferences.getString(KEY_CONFIG, null))
        private set

    fun init(activity: Activity) {
        providers.forEach { it.init(activity) }
    }

    /** Fetches the ad configuration from the app's server and keeps it. */
    fun loadAdConfig() {
        // This is a synchronous Retrofit call, so it must run off the main thread; a failed or
        // empty reply keeps the stored config and the current providers.
        val response = sStreamApi.adsConfig().execute()
        val config = response.body()
        if (response.isSuccessful && config != null) {
            val json = gson.toJson(config)
            preferences.edit { putString(KEY_CONFIG, json) }
            providers = providersOf(json)
        } else {
            AppLogger.e("ads config: HTTP ${response.code()}")
        }
    }

    fun loadAds(adRequest: AdRequest, index: Int = 0) {
        val provider = providers.getOrNull(index)
            ?: return AppLogger.log("no provider filled ${adRequest.adFormat.name}")
        provider.load(adRequest, AdManagerLoadListener(provider, this, index))
    }

    fun showAds(adRequest: AdRequest, index: Int = 0) {
        val provider = providers.getOrNull(index)
            ?: return AppLogger.log("no provider showed ${adRequest.adFormat.name}")
        provider.show(adRequest, AdManagerShowListener(provider, this, index))
    }

    /** Shows the house ad as a dialog, through the house provider when it is configured. */
    fun showHouseAdDialog() {
        // indexOfFirst gives -1 when no house provider is configured, and then nothing is shown.
        val index = providers.indexOfFirst { it is HouseAdProvider }
        if (index >= 0) showAds(AdRequest(AdFormat.INTERSTITIAL), index)
    }

    /**
     * Null JSON gives no providers, and disabled entries and unknown names are dropped. For unity
     * enabled, house disabled and an unknown name, only a UnityAdProvider remains.
     */
    private fun providersOf(json: String?): List<AdProvider> {
        val config: List<AdConfig> = json?.let { gson.fromJson(it, AdConfigListTypeToken().type) } ?: emptyList()
        return config.filter { it.enabled }.mapNotNull {
            when (it.name) {
                "unity" -> UnityAdProvider(it.eCpm)
                "house" -> HouseAdProvider(it.eCpm)
                else -> null
            }
        }.sortedWith(AdProviderECpmComparator())
    }

    companion object {
        const val KEY_CONFIG = "ads_config"
    }
}
