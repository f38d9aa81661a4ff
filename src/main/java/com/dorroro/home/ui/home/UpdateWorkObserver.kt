/*
 * Checks the update-check work infos on each invocation and shows a snackbar if any has SUCCEEDED
 * with a KEY_UPDATE output. Running work, failed work and output without that key show nothing.
 */
package com.dorroro.home.ui.home

import androidx.navigation.fragment.findNavController
import androidx.work.WorkInfo
import cloud.talrolor.sstream.R
import com.dorroro.workers.update.CheckUpdate
import navigation.NavigationHelper

/**
 * When the update check found a newer release, offers it in a snackbar whose action opens the update screen.
 */
class UpdateWorkObserver(private val fragment: HomeFragment) : (List<WorkInfo>) -> Unit {
    override fun invoke(value: List<WorkInfo>) {
        val found = value.any { it.state == WorkInfo.State.SUCCEEDED && it.outputData.getString(CheckUpdate.KEY_UPDATE) != null }
        if (found) {
            // The snackbar appears again on every invocation that still contains such a work info.
            fragment.showSnackBarInfo(fragment.getString(R.string.home_update_available), R.string.home_update) {
                NavigationHelper.navigate(fragment.findNavController(), com.dorroro.ads.R.id.appUpdateFragment)
            }
        }
    }
}
