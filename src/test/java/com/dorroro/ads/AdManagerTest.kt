package com.dorroro.ads

import android.widget.FrameLayout
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cloud.talrolor.sstream.MainActivity
import com.domain.network.api.sstream.model.AdConfig
import com.dorroro.ads.houseAd.HouseAdProvider
import com.dorroro.ads.unity.UnityAdProvider
import com.domain.nativelib.NativeLib
import com.google.gson.Gson
import di.AppModule
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import testing.AppTest

class AdManagerTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Fully qualified class names, because the log lines name providers that way.
     */
    private val unity = UnityAdProvider::class.java.name
    private val house = HouseAdProvider::class.java.name

    /** Starts the app and lets its start-up job fetch the ad config. */
    @Before
    fun startWithTheServersConfig() {
        // The accepted disclaimer skips the terms dialog so start-up reaches navigation.
        preferences.edit().putBoolean("pref_show_disclaimer", true).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // navController throws until the navigation host exists; success means the activity is
        // ready.
        settle { runCatching { activity.navController }.isSuccess }
        val work = WorkManager.getInstance(app)
        settle { work.getWorkInfosForUniqueWork("get_ads_config_woker").get().single().state == WorkInfo.State.SUCCEEDED }
        ShadowLog.clear()
    }

    /** What the ads waterfall logged about [format], in order. */
    private fun adLog(format: AdFormat) = ShadowLog.getLogsForTag("SStream").map { it.msg }.filter { format.name in it }

    private fun current() = activity.supportFragmentManager.findFragmentById(cloud.talrolor.sstream.R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    @Test
    fun theServersConfigIsKeptAndOrdersTheProvidersByECpm() {
        // The config is kept under KEY_CONFIG as JSON and parsed back with the list's TypeToken.
        val kept: List<AdConfig> = Gson().fromJson(preferences.getString(AdManager.KEY_CONFIG, null), AdConfigListTypeToken().type)
        // kept as the server lists it; asked highest eCPM first
        assertEquals(listOf(AdConfig("house", 1.0, true), AdConfig("unity", 4.5, true)), kept)
        // Although house is stored first at 1.0, the providers come back unity (4.5) then house
        // (1.0), so sorting happens when the providers are built, not when the config is stored.
        assertEquals(listOf(unity to 4.5, house to 1.0), activity.adManager.providers.map { it.javaClass.name to it.eCpm })
    }

    @Test
    fun aRequestNoProviderFillsTriesEachProviderInOrderThenEnds() {
        activity.adManager.loadAds(AdRequest(AdFormat.BANNER, container = FrameLayout(activity)))
        // The order of lines is the order of attempts: unity reports NO_FILL, house has no ad,
        // then the waterfall logs that no provider filled.
        assertEquals(
            listOf("onLoadFailed $unity BANNER BANNER NO_FILL no fill", "onLoadFailed $house BANNER no house ad", "no provider filled BANNER"),
            adLog(AdFormat.BANNER),
        )

        // a show before any load: each provider refuses in turn
        activity.adManager.showAds(AdRequest(AdFormat.VIDEO_REWARD))
        assertEquals(
            listOf(
                "$unity onShowFailed VIDEO_REWARD error=VIDEO_REWARD NOT_READY no ad loaded",
                "$house onShowFailed VIDEO_REWARD error=house ad not loaded",
                "no provider showed VIDEO_REWARD",
            ),
            adLog(AdFormat.VIDEO_REWARD),
        )
    }

    @Test
    fun anEmptyConfigEndsEveryRequestAtOnce() {
        // A separate AdManager reading unused preferences has no config and so no providers; every
        // call ends at once with only its "no provider" line, and the house ad dialog logs
        // nothing.
        val sStreamApi = AppModule.sStreamApi(NativeLib(), OkHttpClient(), Gson())
        val empty = AdManager(sStreamApi, app.getSharedPreferences("no_ads_config", 0), Gson())
        assertEquals(emptyList<AdProvider>(), empty.providers)
        empty.loadAds(AdRequest(AdFormat.NATIVE))
        empty.showAds(AdRequest(AdFormat.NATIVE))
        empty.showHouseAdDialog()
        assertEquals(listOf("no provider filled NATIVE", "no provider showed NATIVE"), adLog(AdFormat.NATIVE))
        assertEquals(emptyList<String>(), adLog(AdFormat.INTERSTITIAL))
    }

    @Test
    fun theAdTestScreenRunsEachButtonThroughTheWaterfall() {
        // the settings screen hides its entry
        activity.navController.navigate(cloud.talrolor.sstream.R.id.settingsFragment)
        // Navigation completes after later looper turns, so the test waits for the settings
        // fragment to become primary.
        settle { current() is PreferenceFragmentCompat }
        val settings = current() as PreferenceFragmentCompat
        assertNotNull(settings.findPreference<Preference>("pref_categories_header"))
        // The ad test entry is absent from settings, so the test navigates to the screen by
        // destination id.
        assertNull(settings.findPreference<Preference>("key_ad_preference"))

        activity.navController.navigate(R.id.adTestingFragment)
        settle { (current() as? AdTestingFragment)?.view != null }
        val screen = current() as AdTestingFragment
        // preloaded: interstitial, banner and native, none filled
        AdFormat.values().filter { it != AdFormat.VIDEO_REWARD }.forEach { assertEquals("no provider filled $it", adLog(it).last()) }

        ShadowLog.clear()
        // All three buttons are clicked before checking, since each logs under its own format.
        listOf(screen.binding.showInterstitial, screen.binding.showBanner, screen.binding.showNative).forEach { it.performClick() }
        listOf(AdFormat.INTERSTITIAL, AdFormat.BANNER, AdFormat.NATIVE).forEach { assertEquals("no provider showed $it", adLog(it).last()) }

        ShadowLog.clear()
        screen.binding.showHouseAdDialog.performClick()
        // The log shows only the house provider tried, as an interstitial, failing because nothing
        // was loaded.
        assertEquals(listOf("$house onShowFailed INTERSTITIAL error=house ad not loaded", "no provider showed INTERSTITIAL"), adLog(AdFormat.INTERSTITIAL))

        // Removing the stored config first makes the wait meaningful: it ends only when the load
        // button stores a config again.
        preferences.edit().remove(AdManager.KEY_CONFIG).commit()
        screen.binding.loadConfig.performClick()
        settle { preferences.contains(AdManager.KEY_CONFIG) }
    }
}
