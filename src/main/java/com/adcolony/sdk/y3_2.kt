package com.adcolony.sdk

import android.os.Build
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi

/**
 * The app's full-screen helper (the minifier moved it into this package).
 */
object y3_2 {
    /** Hidden system bars come back for a moment on a swipe from the edge. */
    @RequiresApi(Build.VERSION_CODES.R)
    fun n(controller: WindowInsetsController) {
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
