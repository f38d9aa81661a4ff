/*
 * Once Trakt user settings arrive, logs the username and saves the settings as JSON under a fixed
 * preference key. It then replaces the login screen with the sync screen and schedules a sync.
 */
package com.dorroro.setting.views.account.trakt

import com.uwetrottmann.trakt5.entities.Settings
import com.dorroro.ads.R
import logging.AppLogger
import navigation.NavigationHelper
import androidx.navigation.fragment.findNavController

class TraktLoginSettingsHandler(
  private val fragment: TraktLoginFragment
) : (Settings) -> Unit {

  override fun invoke(settings: Settings) {
    AppLogger.log(settings.user?.username)
    // commit writes synchronously, so the settings are stored before the navigation and the sync
    // below.
    fragment.sharedPreferences.edit()
      .putString("trakt-oauth-settings", fragment.gson.toJson(settings)).commit()
    // The inclusive pop removes the login screen, so going back from the sync screen does not
    // return to it.
    fragment.findNavController().popBackStack(R.id.traktLoginFragment, true)
    NavigationHelper.navigate(fragment.findNavController(), R.id.traktSyncFragment)
    TraktPreferenceFragment.SyncScheduler.enqueueSync(fragment.requireContext())
  }

}
