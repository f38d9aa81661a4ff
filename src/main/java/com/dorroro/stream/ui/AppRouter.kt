/*
 * Navigates the main graph from code that holds only an activity.
 */
package com.dorroro.stream.ui

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import cloud.talrolor.sstream.R

/**
 * Opens a screen of the main navigation from outside a navigation fragment (e.g. a sheet).
 */
object AppRouter {
    /** Opens the settings screen [destination] of the main graph. */
    fun openSettings(activity: FragmentActivity, destination: Int) {
        // Looks up the NavController of nav_host_fragment, which must be in the activity's layout
        // or this throws.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(destination)
    }
}
