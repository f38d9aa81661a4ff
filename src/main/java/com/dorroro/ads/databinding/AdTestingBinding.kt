/*
 * Looks up the ad test screen's container and buttons by id once, at construction, so callers
 * reach them as typed properties.
 */
package com.dorroro.ads.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.google.android.material.button.MaterialButton

class AdTestingBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Each lookup runs when the binding is built, and an id missing from the layout makes
     * construction fail its null check.
     */
    val addView: FrameLayout = rootView.findViewById(R.id.addView)
    val showInterstitial: MaterialButton = rootView.findViewById(R.id.showInterstitial)
    val showBanner: MaterialButton = rootView.findViewById(R.id.showBanner)
    val showNative: MaterialButton = rootView.findViewById(R.id.showNative)
    val showHouseAdDialog: MaterialButton = rootView.findViewById(R.id.showHouseAdDialog)
    val loadConfig: MaterialButton = rootView.findViewById(R.id.loadConfig)
}
