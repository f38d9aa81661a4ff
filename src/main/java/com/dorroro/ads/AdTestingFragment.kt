/*
 * Provides a manual test screen for AdManager: when the view is created it starts loading
 * interstitial, banner and native ads, then wires buttons that show each format, open the house ad
 * dialog or fetch the ad config. Click handlers live in the companion and take the fragment as a
 * parameter, which lets ClickDispatcher call onShowBannerClick with a stored target.
 */
package com.dorroro.ads

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import api.SStreamApi
import app.base.BaseFragment
import com.dorroro.ads.databinding.AdTestingBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AdTestingFragment : BaseFragment<AdTestingBinding>() {

    @Inject lateinit var adManager: AdManager

    @Inject lateinit var sStreamApi: SStreamApi

    override fun getLayoutId(): Int = R.layout.fragment_ad_testing

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load interstitial ads
        adManager.loadAds(AdRequest(AdFormat.INTERSTITIAL))

        // Load native/banner ads
        adManager.loadAds(AdRequest(AdFormat.BANNER, container = binding.addView))
        // Banner and native load into the same container, binding.addView, which the show handlers
        // pass again.
        adManager.loadAds(AdRequest(AdFormat.NATIVE, container = binding.addView))

        // Banner / Native / House / Interstitial buttons
        binding.showInterstitial.setOnClickListener { onShowInterstitialClick(this, it) }
        binding.showBanner.setOnClickListener { onShowBannerClick(this, it) }
        binding.showNative.setOnClickListener { onShowNativeClick(this, it) }
        binding.showHouseAdDialog.setOnClickListener { onShowHouseAdClick(this, it) }

        // Load ad config
        binding.loadConfig.setOnClickListener { onLoadConfigClick(this, it) }
    }

    companion object {

        fun onShowBannerClick(fragment: AdTestingFragment, view: View) {
            fragment.adManager.showAds(AdRequest(AdFormat.BANNER, container = fragment.binding.addView))
        }

        fun onShowNativeClick(fragment: AdTestingFragment, view: View) {
            fragment.adManager.showAds(AdRequest(AdFormat.NATIVE, container = fragment.binding.addView))
        }

        fun onLoadConfigClick(fragment: AdTestingFragment, view: View) {
            // The coroutine is tied to the view lifecycle, so it is cancelled when the view is
            // destroyed, and it runs on the IO dispatcher, off the main thread.
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                fragment.adManager.loadAdConfig()
            }
        }

        fun onShowInterstitialClick(fragment: AdTestingFragment, view: View) {
            // Interstitials take no container.
            fragment.adManager.showAds(AdRequest(AdFormat.INTERSTITIAL))
        }

        fun onShowHouseAdClick(fragment: AdTestingFragment, view: View) {
            fragment.adManager.showHouseAdDialog()
        }
    }
}
