package com.vungle.warren.utility

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

/**
 * The app's view helper, under the name that the click handlers call it by.
 */
object e_2 {
    /** The navigation controller of the screen that holds [view]. */
    fun t(view: View): NavController = Navigation.findNavController(view)

    /** A runtime as the detail screens show it. */
    fun n(minutes: Int): String = String.format("%d mins", minutes)
}
