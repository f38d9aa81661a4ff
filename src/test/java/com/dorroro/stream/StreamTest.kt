/*
 * Runs the whole MainActivity under Robolectric and follows the stream search. The path goes from
 * the detail "open with" menu through StreamFragment, and ends at either a started player intent
 * or a PlayerMenuFragment. start skips the first-run screens, streams navigates to the stream
 * screen and waits until its view model's loadingCount reaches zero, and openMenu shows a
 * MenuDetailFragment inside the menu manager fragment. The scraper sites' addresses come from the
 * nativelib.* system properties, so a test that points a site at a failing address must restore
 * the property afterwards. The assertions compare resolved URLs, provider names, view visibility
 * and the intents that were started.
 */
package com.dorroro.stream

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFragment
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.ProviderEntity
import com.domain.persistence.entities.StreamEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.dorroro.detail.ui.menu.MenuDetailFragment
import com.dorroro.player.ui.PlayerMenuFragment
import com.dorroro.stream.ui.StreamFragment
import com.dorroro.stream.ui.SubtitlesBottomSheet
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.servers.StandInServers
import testing.AppTest
import util.AppInfo

class StreamTest : AppTest() {
    /**
     * This is a getter, so every use reads the current base address of StandInServers. All
     * expected URLs are built from it.
     */
    private val base get() = StandInServers.baseUrl

    private val movie = MovieEntity(
        ids = Ids(tmdbid = 601, imdbid = "tt9000601"),
        general = GeneralInfo("The Glass Harbor", "The Glass Harbor", releaseDate = 1552521600000),
    )

    /**
     * The episode id is showId * 100 + season * 10 + number. For example, 1401, 1, 1 gives 140111,
     * which is the e140111 in the expected URLs. The formula only stays unique while season and
     * number are below 10.
     */
    private fun episode(show: String, showId: Long, year: Int, season: Int, number: Int, title: String) = EpisodeEntity(
        tvShowTitle = show, tvShowReleaseYear = year, tmdbShowID = showId, season = season, number = number,
        ids = Ids(tmdbid = showId * 100 + season * 10 + number), general = GeneralInfo(title, title),
    )

    /** The app past its terms and changelog, on its home screen. */
    private fun start(): MainActivity {
        // The changelog key contains the running version name, so this flag only covers the
        // current version.
        preferences.edit().putBoolean("pref_show_disclaimer", true)
            .putBoolean("pref_show_change_log_" + AppInfo.getVersionName(app), true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // currentDestination can throw before the nav graph is set. runCatching turns that into
        // null, and the loop retries until a destination exists.
        settle { runCatching { activity.navController.currentDestination }.getOrNull() != null }
        return activity
    }

    /**
     * The current screen is the primary navigation fragment of the nav host's child manager. It
     * can be null while no fragment is primary.
     */
    private fun MainActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /**
     * Returns the child fragment manager of the menu manager fragment, where menus such as
     * PlayerMenuFragment are added.
     */
    private fun MainActivity.menus() = (supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag") as MenuFragment).childFragmentManager

    /** The stream screen of [entity], as the menu's rows open it, once its search is over. */
    private fun MainActivity.streams(entity: EntityBase): StreamFragment {
        // Keeping the previous screen lets settle wait for a new StreamFragment instance, rather
        // than accept one shown by an earlier call.
        val before = screen()
        navController.navigate(R.id.streamFragment, bundleOf("entity" to entity, "title" to "x"))
        settle { screen() is StreamFragment && screen() !== before }
        // Waits up to 30 seconds for loadingCount to reach 0, which the tests take as the end of
        // every search.
        return (screen() as StreamFragment).also { settle(30) { it.viewModel.loadingCount.value == 0 } }
    }

    /** The "open with" menu of [entity], shown as the detail screens show it. */
    private fun MainActivity.openMenu(entity: EntityBase) = MenuDetailFragment().apply { arguments = bundleOf("entity" to entity) }
        .also { (supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag") as MenuFragment).showMenu(it) }

    /**
     * Returns the RecyclerView with the given id in this view.
     */
    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Reads only the rows laid out now (childCount), not the adapter's whole list. A list longer
     * than the screen therefore yields only its visible rows.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Clicks the first laid-out row whose TextView with the given id shows exactly this text.
     * first throws NoSuchElementException when no row matches.
     */
    private fun RecyclerView.click(text: String, id: Int) =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id).text == text }.performClick()

    /**
     * Reads the title view of the latest dialog. It throws if that dialog is not an AlertDialog or
     * has no title view.
     */
    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text

    @Test
    fun openWithMenuListsLinksScrapersAndPlayAndOpensThem() {
        val activity = start()
        val menu = activity.openMenu(movie)
        // The scraper rows fill in after the menu is shown, so the test waits for both before
        // reading the lists.
        settle { menu.view?.list(R.id.scraperItems)?.childCount == 2 }
        assertEquals(listOf("TMDB", "TRAKT", "IMDB", "Metacritic"), menu.requireView().list(R.id.discoverItems).texts(R.id.linkTitle))
        assertEquals(listOf("Scrapers", "Play"), menu.requireView().list(R.id.scraperItems).texts(R.id.linkTitle))

        // a page link opens in the web-view screen and closes the menu
        menu.requireView().list(R.id.discoverItems).click("IMDB", R.id.linkTitle)
        // A page link must both open the web-view destination and empty the menu back stack.
        settle { activity.navController.currentDestination?.id == R.id.webViewFragment && activity.menus().backStackEntryCount == 0 }
        // The IMDB link is built from the movie's imdbid.
        assertEquals("http://imdb.com/title/tt9000601", shadowOf(activity.screen()!!.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // "Scrapers" opens the stream screen of the movie
        val menu2 = activity.openMenu(movie)
        settle { menu2.view?.list(R.id.scraperItems)?.childCount == 2 }
        menu2.requireView().list(R.id.scraperItems).click("Scrapers", R.id.linkTitle)
        settle { activity.screen() is StreamFragment }
        assertEquals(movie.ids, (activity.screen() as StreamFragment).viewModel.entityState.value!!.ids)

        // "Play" plays the best stream the scrapers find, at once
        val menu3 = activity.openMenu(movie)
        settle { menu3.view?.list(R.id.scraperItems)?.childCount == 2 }
        menu3.requireView().list(R.id.scraperItems).click("Play", R.id.linkTitle)
        // Play starts the player without any stream screen. The test waits up to 30 seconds for
        // the started activity.
        settle(30) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.dorroro.exoplayer.PlayerActivity", intent.component!!.className)
        // Either of TV21's two files for movie 601 is accepted as the best stream.
        assertTrue(intent.dataString, intent.dataString!!.matches(Regex("$base/tv21/media/m601-(1080\\.mp4|720\\.mkv)")))
        assertEquals("The Glass Harbor", intent.getStringExtra("title"))
    }

    @Test
    fun streamListFillsFromBothScrapersSortedAndCounted() {
        val activity = start()
        // The episode resolves to id 140111 (1401 * 100 + 1 * 10 + 1).
        val fragment = activity.streams(episode("Harbor Lights", 1401, 2018, 1, 1, "Low Tide"))
        val streams = fragment.viewModel.streamList.value!!
        // each site has three servers: the second repeats the first, the players' pages are no videos
        assertEquals(
            setOf("$base/tv21/media/e140111-1080.mp4", "$base/tv21/media/e140111-720.mkv", "$base/solarmoviez/stream/e140111-1.mp4",
                "$base/solarmoviez/stream/e140111-3.mkv"),
            streams.map { it.resolvedUrl }.toSet(),
        )
        // The duplicate server and the player pages are dropped, which leaves two streams per
        // site.
        assertEquals(mapOf("TV21" to 2, "SolarMoviez" to 2), streams.groupingBy { it.providerName }.eachCount())
        // the list's adapter takes it after a diff on its own thread
        settle { fragment.adapter.currentList.size == streams.size }
        // The adapter's list must equal the results sorted by quality ordinal, highest first.
        assertEquals(streams.sortedByDescending { it.quality.ordinal }, fragment.adapter.currentList)
        assertEquals(31457280L, streams.first { it.resolvedUrl!!.endsWith("e140111-3.mkv") }.fileSize)
        // The title holds the stream count and the elapsed whole seconds, for example "4 Streams
        // in 7s".
        assertTrue(activity.supportActionBar!!.title!!.matches(Regex("4 Streams in \\d+s")))
    }

    @Test
    fun aFailingSiteADuplicateAndASmallFileLeaveTheOtherStreams() {
        // Saves the old address so that finally can put it back for the tests that follow.
        val tv21 = System.getProperty("nativelib.TV21")
        // Points TV21 at an address under the same server that fails, so only SolarMoviez can give
        // results.
        System.setProperty("nativelib.TV21", "$base/tv21-gone")
        try {
            val activity = start()
            // Office Hours' .mkv mirrors are 2 MB, below the size a stream must have
            val fragment = activity.streams(episode("Office Hours", 1403, 2017, 1, 2, "Pop Quiz"))
            assertEquals(listOf("$base/solarmoviez/stream/e140312-1.mp4"), fragment.viewModel.streamList.value!!.map { it.resolvedUrl })
            // the one stream is shown without the loading text over it
            assertEquals(View.INVISIBLE, fragment.binding.loadingView.visibility)

            // a movie: SolarMoviez has episodes only, so nothing is found
            val empty = activity.streams(movie)
            // When no stream is found, the empty view is shown with its message.
            assertEquals(View.VISIBLE, empty.binding.emptyView.visibility)
            assertEquals("No stream found", empty.binding.emptyView.textView.text)
        } finally {
            System.setProperty("nativelib.TV21", tv21)
        }
    }

    @Test
    fun backOnAScreenOpenedOverAWebPageLeavesThatScreen() {
        val activity = start()
        // Opens the web-view screen directly, without the menu.
        activity.navController.navigate(R.id.webViewFragment, bundleOf("url" to "http://imdb.com/title/tt9000601", "title" to "IMDB"))
        settle { activity.screen()?.view?.findViewById<WebView>(R.id.webView) != null }
        // a link followed on the page: it has a page to go back to
        val page = shadowOf(activity.screen()!!.requireView().findViewById<WebView>(R.id.webView))
        // Pushing two entries gives the page a history it could go back in.
        listOf("http://imdb.com/title/tt9000601", "http://imdb.com/title/tt9000601/reviews").forEach { page.pushEntryToHistory(it) }
        // Navigating on to another screen replaces the web view, and its back handling goes with
        // it.
        activity.navController.navigate(R.id.extensionFragment)
        settle { activity.screen()?.view?.findViewById<View>(R.id.unselectedList) != null }
        // the page's back handling went with its view: back leaves the extensions screen
        activity.onBackPressedDispatcher.onBackPressed()
        // A single back press must land on the web-view destination again, not on an earlier page
        // of its history.
        settle { activity.navController.currentDestination?.id == R.id.webViewFragment }
    }

    /** An extension app: asked for streams, it reports two. */
    class DemoExtension : ContentProvider() {
        /**
         * Records each call and then sends a change notification for two stream URIs, which the
         * stream screen picks up as two streams.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            requests += method to extras!!
            (1..2).forEach { context!!.contentResolver.notifyChange(Uri.parse("content://$AUTHORITY/stream/$it"), null) }
            return Bundle()
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            const val AUTHORITY = "cloud.talrolor.sstream.demo"
            /**
             * Shared by all instances. The single() below fails unless exactly one call was
             * recorded.
             */
            val requests = mutableListOf<Pair<String, Bundle>>()
        }
    }

    @Test
    fun anExtensionPickedOnItsScreenGivesItsStreams() {
        // Registers the provider under its authority, so calls to that authority reach
        // DemoExtension.
        Robolectric.setupContentProvider(DemoExtension::class.java, DemoExtension.AUTHORITY)
        // Inserts the provider row on a separate thread and waits for it with get(), so the row
        // exists before the app starts.
        Executors.newSingleThreadExecutor().submit { MVDatabase.getInstance(app).providerDao().insertAll(listOf(ProviderEntity("demo", "Demo"))) }.get()
        val activity = start()
        activity.navController.navigate(R.id.extensionFragment)
        // The extension appears in the unselected list first, and picking it moves it to the
        // selected list.
        settle { activity.screen()?.view?.list(R.id.unselectedList)?.texts(R.id.streamRowTitle)?.contains("Demo") == true }
        activity.screen()!!.requireView().list(R.id.unselectedList).click("Demo", R.id.streamRowTitle)
        settle { activity.screen()!!.requireView().list(R.id.selectedList).texts(R.id.streamRowTitle) == listOf("Demo") }

        val menu = activity.openMenu(movie)
        // Only selected extensions give a row in the menu's extra list, and this test expects
        // exactly one.
        settle { menu.view?.list(R.id.extraItems)?.childCount == 1 }
        menu.requireView().list(R.id.extraItems).click("Demo", R.id.linkTitle)
        settle { (activity.screen() as? StreamFragment)?.viewModel?.streamList?.value?.size == 2 }
        assertEquals(
            listOf("content://${DemoExtension.AUTHORITY}/stream/1", "content://${DemoExtension.AUTHORITY}/stream/2"),
            (activity.screen() as StreamFragment).viewModel.streamList.value!!.map { it.link },
        )
        val (method, request) = DemoExtension.requests.single()
        // The request carries the movie's TMDB id, its title and the type MOVIE, under the
        // extension keys shown.
        assertEquals("com.dorroro.extension.appget_stream", method)
        assertEquals(601, request.getInt("com.dorroro.extension.appkey_tmdb_id"))
        assertEquals("The Glass Harbor", request.getString("com.dorroro.extension.appkey_title"))
        assertEquals("MOVIE", request.getString("com.dorroro.extension.appkey_type"))
    }

    @Test
    fun aRealDebridStreamIsResolvedBeforeItPlays() {
        // Putting a token under this key turns on the resolve for premium streams.
        preferences.edit().putString("realdebird.access_token", "stand-in-realdebrid-access-token").commit()
        val activity = start()
        val fragment = activity.streams(movie)
        // Selects a premium link directly instead of a row of the list.
        fragment.onStreamSelected(StreamEntity("https://hoster.example/f/The.Glass.Harbor.2019.mkv", premiumType = PremiumType.Real_Debrid.ordinal))
        // the count raised by the pick comes down when the resolve is over
        settle { activity.menus().fragments.lastOrNull() is PlayerMenuFragment && fragment.viewModel.loadingCount.value == 0 }
        val menu = activity.menus().fragments.last() as PlayerMenuFragment
        val url = menu.viewModel.playData.value!!.url
        // The resolved URL keeps the file name, and \w+ accepts any id segment before it.
        assertTrue(url, url.matches(Regex("$base/realdebrid/dl/\\w+/The\\.Glass\\.Harbor\\.2019\\.mkv")))

        // the player menu plays it in the chosen player (the app's own)
        menu.requireView().findViewById<View>(R.id.playButton).performClick()
        // The Play button starts the player with the resolved URL as its data.
        assertEquals(url, shadowOf(activity).nextStartedActivityForResult.intent.dataString)
    }

    @Test
    fun aSubtitleIsDownloadedAndPlaysWithTheStreamAndAFailedDownloadSaysWhy() {
        // Removing the language setting means the default applies, which the sheet shows as
        // "[en]".
        preferences.edit().putString("pref_open_subtitle_access_token", "stand-in-opensubtitles-token").remove("pref_subtitle_languages").commit()
        val activity = start()
        val fragment = activity.streams(movie)
        val stream = fragment.viewModel.streamList.value!!.first()
        // a movie's stream has no file name: its row shows the link
        settle { fragment.binding.recyclerView.childCount > 0 }
        // For a movie the row title equals the stream's link.
        assertEquals(fragment.adapter.currentList.first().link, fragment.binding.recyclerView.texts(R.id.streamRowTitle).first())

        fun openSheet(): SubtitlesBottomSheet {
            fragment.showFileItems(stream)
            // A sheet or list that does not exist yet counts as 0 rows, because the elvis operator
            // binds before the comparison.
            settle { fragment.parentFragmentManager.findFragmentByTag("file_items_bottom_sheet")?.view?.list(R.id.subtitlesRecycler)?.childCount ?: 0 > 0 }
            return fragment.parentFragmentManager.findFragmentByTag("file_items_bottom_sheet") as SubtitlesBottomSheet
        }
        var sheet = openSheet()
        assertEquals("[en]", sheet.binding.languagesText.text)

        // the languages come from OpenSubtitles; picking Spanish too searches again
        sheet.binding.languagesText.performClick()
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.language), dialogTitle())
        // first throws when the OpenSubtitles languages do not include "Spanish".
        val spanish = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it) == "Spanish" }
        shadowOf(dialog.listView).performItemClick(spanish)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With both languages, the search must return two subtitles, and the choice is stored as
        // "en,es".
        settle { sheet.binding.subtitlesRecycler.childCount == 2 }
        assertEquals("en,es", preferences.getString("pref_subtitle_languages", null))

        sheet.binding.subtitlesRecycler.getChildAt(0).performClick()
        // Picking a subtitle opens the player menu, and the test waits until its play data has a
        // subtitle URL.
        settle { (activity.menus().fragments.lastOrNull() as? PlayerMenuFragment)?.viewModel?.playData?.value?.subtitleUrl != null }
        val playData = (activity.menus().fragments.last() as PlayerMenuFragment).viewModel.playData.value!!
        assertEquals(stream.resolvedUrl, playData.url)
        assertTrue(playData.subtitleUrl, playData.subtitleUrl!!.startsWith("$base/opensubtitles/download/601"))
        // The subtitle file name ends in the subtitle's language code and ".vtt".
        assertTrue(playData.subtitleUrl!!.endsWith(".${playData.subtitleLanguage}.vtt"))

        // a download OpenSubtitles refuses shows its message, with the way to the account settings
        sheet = openSheet()
        // The token is changed after the sheet opens, so only the download itself sees the expired
        // token.
        preferences.edit().putString("pref_open_subtitle_access_token", "expired-token").commit()
        sheet.binding.subtitlesRecycler.getChildAt(0).performClick()
        settle { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        // The snackbar shows the server's message followed by a line pointing to the account
        // settings.
        assertEquals("invalid token\nCheck OpenSubtitle account in setting", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        // The sheet is being removed, or is already gone, when the failure is shown.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }
}
