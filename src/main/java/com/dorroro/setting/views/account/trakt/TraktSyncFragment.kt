/*
 * Starts a Trakt sync and shows its progress; the sync is four chained background work requests
 * under one unique work name. The menu item enqueues history, watchlist, collection and up-next in
 * that order. onViewCreated observes that unique work and passes each request's state to
 * updateStatusIcon, which picks one icon per worker. When all four have succeeded, it saves a
 * formatted last-sync label to shared preferences and shows it. Otherwise it shows the
 * synchronizing label, and the syncing flag later decides whether the button reads "Sync" or
 * "Done".
 */
package com.dorroro.setting.views.account.trakt

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.MenuProvider
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.base.BaseFragment as BaseBindingFragment
import androidx.lifecycle.Lifecycle
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cloud.talrolor.sstream.R
import com.dorroro.ads.ClickDispatcher
import databinding.FragmentTraktSyncBinding
import com.dorroro.setting.viewmodel.TraktSyncViewModel
import com.dorroro.workers.sync.LoadUpNext
import com.dorroro.workers.sync.trakt.SyncCollection
import com.dorroro.workers.sync.trakt.SyncHistory
import com.dorroro.workers.sync.trakt.SyncWatchList
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.threeten.bp.Clock
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import logging.AppLogger

@AndroidEntryPoint
class TraktSyncFragment : BaseBindingFragment<FragmentTraktSyncBinding>(), MenuProvider {
    companion object {
        /**
         * Shows the view, then maps the work state to a look: succeeded shows the history icon and
         * running shows a spinning sync icon. Blocked hides the view but keeps its layout space,
         * and any other state shows the error icon. Only succeeded and the error case clear a
         * running spin.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        fun updateStatusIcon(view: AppCompatImageView, state: WorkInfo.State) {
            view.isVisible = true
            when (state) {
                WorkInfo.State.SUCCEEDED -> {
                    view.setImageResource(com.dorroro.ads.R.drawable.ic_history)
                    view.clearAnimation()
                }
                WorkInfo.State.RUNNING -> {
                    // One full turn about the view's centre per second, repeated without end at a
                    // constant linear speed.
                    val anim =
                        RotateAnimation(
                            0.0f,
                            360.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                    anim.duration = 1000L

                    anim.interpolator = LinearInterpolator()
                    anim.repeatCount = Animation.INFINITE
                    view.startAnimation(anim)
                    view.setImageResource(com.dorroro.ads.R.drawable.ic_sync)
                }
                WorkInfo.State.BLOCKED -> {
                    view.isInvisible = true
                }
                else -> {
                    view.setImageResource(com.dorroro.ads.R.drawable.ic_sync_error)
                    view.clearAnimation()
                }
            }
        }
    }

    private val viewModel: TraktSyncViewModel by viewModels()
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Becomes true once this fragment sees an unfinished chain, which later makes the finished
     * button read "Done" instead of "Sync".
     */
    var syncing = false;
    override fun getLayoutId(): Int = R.layout.fragment_trakt_sync

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
        // add menu items
        menuInflater.inflate(R.menu.trakt_sync_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The provider follows the view lifecycle, so menu items exist only while the view is
        // resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer below stores this label after a full sync; with none stored, the text hides
        // but keeps its space.
        val lastSync = sharedPreferences.getString("pref_last_sync", null)
        if (lastSync != null) {
            binding.lastSyncText.isVisible = true
            binding.lastSyncText.text = lastSync
        } else {
            binding.lastSyncText.isInvisible = true
        }
        // "Start" and "Sync" run the sync chain, "Done" goes back.
        binding.syncButton.setOnClickListener(ClickDispatcher(this, 8))

        // Fires with the current requests of the named chain each time any of their states
        // changes; the list is empty if no chain exists for that name.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("trakt_sync_woker").observe(viewLifecycleOwner) { workInfos ->
            var counter = 0;

            workInfos.forEach {
                AppLogger.logger("${it.tags} is ${it.state.name} ")
                if(it.state === WorkInfo.State.SUCCEEDED){
                    counter += 1;
                }
                when {
                    // The first tag is compared with each worker's class name, which WorkManager
                    // adds as a tag; a request matching none leaves every icon as it was.
                    it.tags.first() == SyncCollection::class.java.name -> {
                        updateStatusIcon(binding.imgCollectionStatus, it.state)
                    }
                    it.tags.first() == SyncWatchList::class.java.name -> {
                        updateStatusIcon(binding.imgWatchlistStatus, it.state)
                    }
                    it.tags.first() == SyncHistory::class.java.name -> {
                        updateStatusIcon(binding.imgHistoryStatus, it.state)
                    }
                    it.tags.first() == LoadUpNext::class.java.name -> {
                        updateStatusIcon(binding.imgUpNextStatus, it.state)
                    }
                }
            }
            // An empty list leaves the button and the last-sync text untouched.
            if(workInfos.size>0) {
                // All four requests succeeded means the chain finished; for example, three
                // succeeded and one running count 3 and go to the else branch.
                if(counter===4) {
                    // current local date-time in the system default zone
                    val clock = Clock.system(ZoneId.systemDefault())
                    val instant = Instant.ofEpochMilli(System.currentTimeMillis())
                    // Local date-time built from the current instant and the system zone's offset
                    // at that instant, then formatted as ISO local date-time.
                    val now = LocalDateTime.ofEpochSecond(instant.epochSecond, instant.nano, clock.zone.rules.getOffset(instant))
                    val lastSyncDate = String.format(
                        resources.getString(R.string.last_sync_format),
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now)
                    )
                    // The whole formatted label is stored, and onViewCreated later shows it as is.
                    sharedPreferences.edit()
                        .putString("pref_last_sync", lastSyncDate).apply()
                    // A chain already finished when the screen opens leaves syncing false and
                    // shows "Sync"; a chain finishing while it is watched shows "Done".
                    if (!syncing) {
                        binding.syncButton.text = "Sync"
                        syncing = false
                    } else {
                        binding.syncButton.text = "Done"
                    }
                    binding.lastSyncText.text = lastSyncDate
                }else{
                    // Reached whenever fewer than four requests succeeded, including failed or
                    // cancelled ones.
                    syncing = true;
                    binding.lastSyncText.text = ""
                    binding.syncButton.text = resources.getString(R.string.synchronizing)
                }


            }
        }
    }

    override fun onPrepareMenu(menu: Menu) {

    }

    override fun onMenuClosed(menu: Menu) {

    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.trakt_sync -> {
                // KEEP ignores this press while a chain with the same name is still pending or
                // running. Each later request starts only after the one before it succeeds.
                WorkManager.getInstance(requireContext())
                    .beginUniqueWork(
                        "trakt_sync_woker",
                        ExistingWorkPolicy.KEEP,
                        OneTimeWorkRequest.from(SyncHistory::class.java)
                    )
                    .then(OneTimeWorkRequest.from(SyncWatchList::class.java))
                    .then(OneTimeWorkRequest.from(SyncCollection::class.java))
                    .then(OneTimeWorkRequest.from(LoadUpNext::class.java))
                    .enqueue();
                // Returning true marks the sync item as handled.
                true
            }
            else -> false
        }
    }

}
