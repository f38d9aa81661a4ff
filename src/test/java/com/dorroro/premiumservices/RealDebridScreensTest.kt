/*
 * Exercises the Real-Debrid screens reached from RealDebirdPreferenceFragment. open stores an
 * access token, starts MainActivity, navigates to the preference screen, clicks one entry and
 * returns the fragment that becomes the nav host's primary fragment. The torrent and downloads
 * lists are then driven through their adapters and rows, and playback is checked through the next
 * intent MainActivity starts. Torrents added by one test remain for later ones, so assertions
 * count against a value read before the change or look only at the tail of the list. Some tests go
 * below the screens: they load the paging source directly, count jobs on a lifecycle scope, or
 * point realdebrid.url at a socket that never answers.
 */
package com.dorroro.premiumservices

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.network.api.realdebrid.model.RealDebridDownloadedObjectItem
import com.domain.network.api.realdebrid.model.RealDebridTorrentInfoObject
import com.dorroro.exoplayer.PlayerActivity
import androidx.paging.PagingSource
import com.dorroro.premiumservices.paging.realdebrid.torrents.RDTorrentPagingSource
import com.dorroro.premiumservices.ui.views.RDDownloadedFragment
import com.dorroro.premiumservices.ui.views.RDTorrentFragment
import com.dorroro.setting.views.account.realdebrid.RealDebirdPreferenceFragment
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import repository.RealDebridApi
import stubs.servers.StandInServers
import testing.AppTest

class RealDebridScreensTest : AppTest() {
    /**
     * Set by open. Every helper reads the activity of the latest open, so a second open in the
     * same test moves them all to the new activity.
     */
    private lateinit var activity: MainActivity

    /** Signs in with [token], starts the app and opens the Real-Debrid settings' entry [key]. */
    @Suppress("UNCHECKED_CAST")
    private fun <F : Fragment> open(key: String, token: String = "stand-in-realdebrid-access-token"): F {
        // The token is written before the activity is built, so the screens start in the signed-in
        // state.
        preferences.edit().putBoolean("pref_show_disclaimer", true).putString("realdebird.access_token", token).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // navController throws until the nav host is ready, so runCatching turns that readiness
        // into a condition to wait on.
        settle { runCatching { activity.navController }.isSuccess }
        activity.navController.navigate(R.id.realDebirdPreferenceFragment)
        settle { current() is RealDebirdPreferenceFragment }
        (current() as RealDebirdPreferenceFragment).findPreference<Preference>(key)!!.performClick()
        // The click navigates away. The new screen is taken only once it has replaced the
        // preference fragment and has a view.
        settle { current() !is RealDebirdPreferenceFragment && current()?.view != null }
        // The cast to F is unchecked, so a wrong type argument fails where the caller uses the
        // result, not here.
        return current() as F
    }

    /**
     * The nav host's child manager names the current screen as its primaryNavigationFragment. !!
     * fails when there is no nav host, while the returned fragment itself may be null.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    /**
     * A RecyclerView binds holders only near the visible range, so the row is scrolled to before
     * its holder is read. For example, row 6 of a list showing four rows has no holder until the
     * scroll.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        settle { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Waits until the list shows the account's torrents (at least the four of the stand-in's data). */
    private fun RDTorrentFragment.loaded() = settle { adapter.itemCount >= 4 }

    /**
     * snapshot lists the items loaded so far. The cast fails on a placeholder null or on any other
     * item type.
     */
    private fun RDTorrentFragment.torrents() = adapter.snapshot().map { it as RealDebridTorrentInfoObject }

    /**
     * Waits for a start, then takes it with nextStartedActivity, so each call consumes and returns
     * a new intent.
     */
    private fun playedIntent() = shadowOf(activity).run {
        settle { peekNextStartedActivity() != null }
        nextStartedActivity
    }

    /**
     * Opens the add_magnet dialog from the activity's menu, fills edt_url and presses add. The
     * outcome shows later, either in the list or in a snackbar.
     */
    private fun addMagnet(fragment: RDTorrentFragment, magnet: String) {
        shadowOf(activity).clickMenuItem(R.id.add_magnet)
        settle { fragment.parentFragmentManager.findFragmentByTag("add_magnet")?.view != null }
        val dialog = fragment.parentFragmentManager.findFragmentByTag("add_magnet") as DialogFragment
        dialog.requireView().findViewById<TextView>(R.id.edt_url).text = magnet
        dialog.requireView().findViewById<View>(R.id.add_button).performClick()
    }

    /**
     * Null while no snackbar is attached to the window, which lets settle poll it.
     */
    private fun snackbarText() = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Checks the order of the loaded list, then opens the links sheet of one finished torrent and
     * plays its only link.
     */
    @Test
    fun theTorrentsListPagesAndADownloadedTorrentsLinkUnrestrictsAndPlays() {
        val fragment = open<RDTorrentFragment>("button_realdebrid_browse")
        fragment.loaded()
        val torrents = fragment.torrents()
        // active torrents first (torrents added by other tests are active too), then the finished ones
        assertEquals(
            listOf(
                "Starfall.Station.S02E01.Threshold.1080p.WEB.h264.mkv", "Orbit.of.Ash.2022.1080p.BluRay.x264.mkv",
                "Harbor.Lights.S01E01.Low.Tide.1080p.WEB.h264.mkv", "The.Glass.Harbor.2019.1080p.WEB-DL.x264.mp4",
            ),
            torrents.takeLast(4).map { it.filename },
        )

        // The index is found by name rather than fixed, because torrents added earlier push the
        // finished ones down.
        val harbor = torrents.indexOfFirst { it.filename!!.startsWith("Harbor.Lights") }
        fragment.binding.recyclerView.row(harbor).performClick()
        // The sheet appears after the click and fills its list later. A childCount of 1 means this
        // torrent has one link.
        settle { fragment.linksSheet?.view != null && fragment.linksSheet!!.binding.rv.childCount == 1 }
        val link = fragment.linksSheet!!.binding.rv.getChildAt(0)
        assertEquals("Harbor.Lights.S01E01.Low.Tide.1080p.WEB.h264.mkv", link.findViewById<TextView>(R.id.rowTitle).text)

        link.performClick()
        // The played URL is an unrestricted download link. Only its prefix and its file name are
        // asserted.
        val intent = playedIntent()
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.dataString!!.startsWith("${StandInServers.baseUrl}/realdebrid/dl/"))
        assertTrue(intent.dataString!!.endsWith("/Harbor.Lights.S01E01.Low.Tide.1080p.WEB.h264.mkv"))
        assertEquals("Harbor.Lights.S01E01.Low.Tide.1080p.WEB.h264.mkv", intent.getStringExtra("title"))
    }

    @Test
    fun aMagnetAddedFromTheMenuBecomesATorrent() {
        val fragment = open<RDTorrentFragment>("button_realdebrid_browse")
        fragment.loaded()
        val name = "Lantern.Road.2021.1080p.WEB.mkv"
        // Counts the copies already listed, so the check still holds when the name is there before
        // the add.
        val before = fragment.torrents().count { it.filename == name }

        addMagnet(fragment, "magnet:?xt=urn:btih:5a6b7c8d9e0f1a2b3c4d5e6f7a8b9c0d1e2f3a4b&dn=$name")
        // the list refreshes with the new torrent on top, its files selected
        settle { fragment.torrents().count { it.filename == name } == before + 1 }
        assertEquals(name to "downloading", fragment.torrents().first().let { it.filename to it.status })
    }

    @Test
    fun aRefusedMagnetAndAFailedListShowTheirErrorsInASnackbar() {
        val fragment = open<RDTorrentFragment>("button_realdebrid_browse")
        fragment.loaded()
        // Kept to show that the refused magnet adds no row.
        val count = fragment.adapter.itemCount
        addMagnet(fragment, "not a magnet")
        settle { snackbarText() != null }
        // The snackbar shows the HTTP status line of the refused add.
        assertEquals("HTTP 400 Bad Request", snackbarText())
        assertEquals(count, fragment.adapter.itemCount)

        // a token the service no longer knows: the list fails and says why
        val failed = open<RDTorrentFragment>("button_realdebrid_browse", token = "expired-token")
        settle { snackbarText() != null }
        assertEquals("load error", snackbarText())
        // The failed list stays empty, with no rows carried over from the earlier activity.
        assertEquals(0, failed.adapter.itemCount)
    }

    @Test
    fun anEmptyPageEndsPaging() {
        preferences.edit().putString("realdebird.access_token", "stand-in-realdebrid-access-token").commit()
        val source = RDTorrentPagingSource(RealDebridApi(OkHttpClient(), preferences))
        val first = runBlocking { source.load(PagingSource.LoadParams.Refresh(null, 50, false)) } as PagingSource.LoadResult.Page
        // The refresh key is null, so the first page has no previous key, and its next key is 2.
        assertEquals(null to 2, first.prevKey to first.nextKey)
        // The append key is the first page's size plus one, e.g. 4 items give key 5, which lies
        // past the data. The empty answer must come with a null nextKey so that paging stops.
        val past = runBlocking { source.load(PagingSource.LoadParams.Append(first.data.size + 1, 50, false)) } as PagingSource.LoadResult.Page
        assertEquals(emptyList<Any>(), past.data)
        assertEquals(null, past.nextKey)
    }

    @Test
    fun theDownloadsListRefreshesAndPlays() {
        val fragment = open<RDDownloadedFragment>("button_realdebrid_downloaded")
        settle { fragment.adapter.itemCount > 0 && !fragment.binding.swipeRefresh.isRefreshing }
        // a link unrestricted elsewhere on the account shows on top after a pull to refresh
        RealDebridApi(OkHttpClient(), preferences).service.unrestrictLink("https://hoster.example/f/Night.Shift.2021.mkv").execute()
        // onRefresh is called directly, as a pull gesture would, so the list reloads and picks up
        // the link made by the call above.
        fragment.onRefresh()
        settle { (fragment.adapter.snapshot().firstOrNull() as RealDebridDownloadedObjectItem?)?.filename == "Night.Shift.2021.mkv" }
        // The refresh indicator must also be off before the row is clicked.
        settle { !fragment.binding.swipeRefresh.isRefreshing }

        val download = fragment.adapter.snapshot().first() as RealDebridDownloadedObjectItem
        // rowAction on row 0 plays that download. The intent's data must equal the item's download
        // URL exactly.
        fragment.binding.recyclerView.row(0).findViewById<View>(R.id.rowAction).performClick()
        val intent = playedIntent()
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(download.download, intent.dataString)
        assertEquals("Night.Shift.2021.mkv", intent.getStringExtra("title"))
    }

    @Test
    fun theDownloadsCollectorsEndWithTheirView() {
        val fragment = open<RDDownloadedFragment>("button_realdebrid_downloaded")
        settle { fragment.adapter.itemCount > 0 }
        // Counts the child jobs of the fragment's lifecycle scope. Collectors started per view
        // that did not end with that view would raise this number on each return.
        val collectors = { fragment.lifecycleScope.coroutineContext.job.children.count() }
        val before = collectors()
        // away and back: the fragment waits on the back stack while its view is made again
        activity.navController.navigate(R.id.realDebirdPreferenceFragment)
        // A null view means the view was destroyed while the fragment stayed on the back stack.
        settle { fragment.view == null }
        activity.navController.popBackStack()
        settle { fragment.view != null && fragment.adapter.itemCount > 0 }
        // Equal counts, e.g. 2 before and 2 after, show that the old view's collectors ended.
        assertEquals(before, collectors())
    }

    @Test
    fun theDownloadsLoaderShowsWhileAPageLoads() {
        // a service that takes the request and never answers
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val address = System.getProperty("realdebrid.url")
            // The socket is never accepted from, so a request to this address waits with no
            // answer. The property is swapped before open.
            System.setProperty("realdebrid.url", "http://127.0.0.1:${silent.localPort}/")
            try {
                val fragment = open<RDDownloadedFragment>("button_realdebrid_downloaded")
                // Advances the main looper one second so the screen can show its loading state
                // while the request hangs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                assertEquals(View.VISIBLE, fragment.binding.loader.visibility)
            } finally {
                // Restored in finally so later tests use the normal address even when the
                // assertion fails.
                System.setProperty("realdebrid.url", address)
            }
        }
    }
}
