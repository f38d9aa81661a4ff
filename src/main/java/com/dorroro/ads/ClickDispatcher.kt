/*
 * Routes one shared click listener to many screens: the integer kind picks a branch, and each
 * branch casts target to the type it expects, so a kind paired with the wrong target throws
 * ClassCastException on the first click. Branches open detail or video screens, toggle collection
 * and watchlist state through view models, flip player orientation, show a year picker, start
 * playback, drive the Trakt sync button, or delegate to handlers on the target itself. Nothing is
 * cached between clicks; every branch reads its state fresh from the target.
 */
package com.dorroro.ads

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.threeten.bp.LocalDate
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.dorroro.detail.ui.EpisodeDetailFragment
import com.dorroro.detail.ui.MovieDetailFragment
import com.dorroro.detail.ui.ShowDetailFragment
import com.dorroro.exoplayer.PlayerActivity
import com.dorroro.home.ui.home.menu.DialogClickListener
import com.dorroro.home.ui.home.menu.HomeMenuFragment
import com.dorroro.player.PlayerManager
import com.dorroro.player.ui.PlayerMenuFragment
import com.dorroro.setting.views.account.trakt.TraktSyncFragment
import com.dorroro.workers.sync.LoadUpNext
import com.dorroro.workers.sync.trakt.SyncCollection
import com.dorroro.workers.sync.trakt.SyncHistory
import com.dorroro.workers.sync.trakt.SyncWatchList
import com.google.android.exoplayer2.ui.SettingsControlView
import databinding.FragmentTraktSyncBinding
import navigation.NavigationHelper
import ui.ClickableItem
import widget.ClickableWidget

class ClickDispatcher(private val target: Any, private val kind: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    // Kinds 0 to 10 have their own branches; any other value falls to else and requires a
    // ClickableWidget target.
    when (kind) {
      0 -> AdTestingFragment.onShowBannerClick(target as AdTestingFragment, view)
      1 -> {
        val fragment = target as EpisodeDetailFragment
        // A click before the show has loaded leaves the value null and does nothing.
        fragment.viewModel.showLiveData.value?.let { showEntity ->
          val args = bundleOf("showEntity" to showEntity)
          args.putString("title", showEntity.general.title)
          NavigationHelper.navigate(
                  fragment.findNavController(),
                  R.id.showDetailFragment,
                  args,
          )
        }
      }
      2 -> {
        val episode = target as EpisodeEntity
        // The controller comes from the clicked view because target here is the episode, not a
        // fragment.
        val currentNavController = view.findNavController()
        val args = bundleOf("entity" to episode)
        args.putString("title", episode.general.title)
        NavigationHelper.navigate(
                currentNavController,
                R.id.videosFragment,
                args,
        )
      }
      3 -> {
        val fragment = target as MovieDetailFragment
        val entity = fragment.viewModel.currentEntity() as MovieEntity?
        if (entity != null) {
          // A null collected_at marks the movie as not collected, so the click adds it; otherwise
          // it removes it. A null entity makes the click a no-op.
          if (entity.userAction.collected_at == null) {
            fragment.viewModel.addToCollection(entity)
          } else {
            fragment.viewModel.removeFromCollection(entity)
          }
        }
      }
      4 -> {
        val fragment = target as ShowDetailFragment
        val entity = fragment.viewModel.currentEntity() as ShowEntity?
        if (entity != null) {
          // Same toggle as the movie branch, keyed on watchlist_at.
          if (entity.userAction.watchlist_at == null) {
            fragment.viewModel.addToWatchlist(entity)
          } else {
            fragment.viewModel.removeFromWatchlist(entity)
          }
        }
      }
      5 -> {
        val host = target as PlayerActivity
        host.requestedOrientation =
                if (host.resources.configuration.orientation == 1) {
                  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
      }
      6 -> {
        val fragment = target as HomeMenuFragment
        val title = fragment.resources.getString(cloud.talrolor.sstream.R.string.select_year)
        val currentYear = LocalDate.now().year
        val onYearSelected = HomeMenuFragment.YearFilterCallback(fragment)
        // Year labels and values, newest first, with a leading "Any" entry mapped to null
        val years = (currentYear downTo 1970).map { it.toString() }.toMutableList()
        val values = (currentYear downTo 1970).toMutableList<Int?>()
        // Inserting at index 0 in both lists keeps them aligned: with current year Y, position 0
        // is Any and null, position 1 is Y, and the last position is 1970.
        years.add(0, "Any")
        values.add(0, null)
        AlertDialog.Builder(fragment.requireContext())
                .setTitle(title)
                .setAdapter(
                        ArrayAdapter(fragment.requireContext(), android.R.layout.simple_list_item_1, years),
                        DialogClickListener(1, onYearSelected, values),
                )
                .show()
      }
      7 -> {
        val fragment = target as PlayerMenuFragment
        val playerMenuViewModel = fragment.viewModel
        val data = playerMenuViewModel.playData.value
        // Either missing play data or a null result from play leads to the snackbar.
        val view = if (data != null) {
          PlayerManager.getInstance().play(data, fragment.parentFragmentManager)
        } else {
          null
        }
        if (view == null) {
          fragment.showSnackBarInfo("can't load play data")
        }
      }
      8 -> {
        val fragment = target as TraktSyncFragment
        val buttonText = (fragment.binding as FragmentTraktSyncBinding).syncButton.text
        // The case-sensitive label text selects the action: Start or Sync enqueue the same sync
        // chain, Done navigates up, and any other label does nothing.
        if (buttonText.contains("Start", false)) {
          val context = fragment.requireContext()
          // KEEP means a second click while the unique chain is still pending or running adds
          // nothing; the four workers run in order, each after the previous one succeeds.
          WorkManager.getInstance(context)
                  .beginUniqueWork(
                          "trakt_sync_woker",
                          ExistingWorkPolicy.KEEP,
                          OneTimeWorkRequest.from(SyncHistory::class.java),
                  )
                  .then(OneTimeWorkRequest.from(SyncWatchList::class.java))
                  .then(OneTimeWorkRequest.from(SyncCollection::class.java))
                  .then(OneTimeWorkRequest.from(LoadUpNext::class.java))
                  .enqueue()
        } else {
          val doneText = (fragment.binding as FragmentTraktSyncBinding).syncButton.text
          if (doneText.contains("Done", false)) {
            fragment.findNavController().navigateUp()
          } else {
            val syncText = (fragment.binding as FragmentTraktSyncBinding).syncButton.text
            // Reached only when the label contains neither Start nor Done.
            if (syncText.contains("Sync", false)) {
              val syncContext = fragment.requireContext()
              WorkManager.getInstance(syncContext)
                      .beginUniqueWork(
                              "trakt_sync_woker",
                              ExistingWorkPolicy.KEEP,
                              OneTimeWorkRequest.from(SyncHistory::class.java),
                      )
                      .then(OneTimeWorkRequest.from(SyncWatchList::class.java))
                      .then(OneTimeWorkRequest.from(SyncCollection::class.java))
                      .then(OneTimeWorkRequest.from(LoadUpNext::class.java))
                      .enqueue()
            }
          }
        }
      }
      9 -> {
        // The remaining kinds delegate to static handlers on the target's own type.
        SettingsControlView.handleClick(target as SettingsControlView)
      }
      10 -> {
        ClickableItem.onItemClick(target as ClickableItem, view)
      }
      else -> {
        (target as ClickableWidget).handleClick()
      }
    }
  }
}
