/*
 * Lists the four ad formats an AdRequest can ask providers for.
 */
package com.dorroro.ads

enum class AdFormat {
    BANNER, NATIVE, INTERSTITIAL, VIDEO_REWARD
}
