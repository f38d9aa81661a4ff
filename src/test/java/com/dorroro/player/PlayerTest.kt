/*
 * Drives playback under Robolectric, from a PlaybackRequest to the result that comes back.
 * PlayerManager.play turns the request into a started PlayerActivity intent. A test can build that
 * activity from the intent, or can feed a result intent back to MainActivity and check what the
 * database then holds. request builds every PlaybackRequest against StandInServers.baseUrl, so the
 * tests can compare exact URLs. PlayerManager is reached through getInstance, so a provider chosen
 * in the player menu is what the later Play click uses.
 */
package com.dorroro.player

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.KeyEvent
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
import com.domain.persistence.entities.StreamEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.dorroro.exoplayer.PlayerActivity
import com.dorroro.player.ui.PlayerMenuFragment
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import playback.PlaybackRequest
import stubs.servers.StandInServers
import testing.AppTest
import util.AppInfo

class PlayerTest : AppTest() {
    private val base get() = StandInServers.baseUrl

    /**
     * The disclaimer flag and this version's change-log flag (its key is built from
     * AppInfo.getVersionName) are written first, so MainActivity starts past its first-start
     * dialogs. commit writes them before the activity is built.
     */
    private fun start(): MainActivity {
        preferences.edit().putBoolean("pref_show_disclaimer", true)
            .putBoolean("pref_show_change_log_" + AppInfo.getVersionName(app), true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Each key gives its own URLs. For m602 the stream is $base/tv21/embed/m602-1, the resolved
     * media is $base/tv21/media/m602-1080.mp4, and the Referer header repeats the embed URL.
     * mediaEntity ties the request to the database entity that the result handling updates.
     */
    private fun request(key: String, entity: EntityBase? = null) = PlaybackRequest(
        StreamEntity("$base/tv21/embed/$key-1", resolvedUrl = "$base/tv21/media/$key-1080.mp4", headers = mapOf("Referer" to "$base/tv21/embed/$key-1")),
        "Title $key", null, 0L,
    ).apply { mediaEntity = entity }

    /**
     * Uses a new single-thread executor on each call. submit(...).get() blocks until the query
     * returns and rethrows a failed query wrapped in ExecutionException, so the query never runs
     * on the test's main thread.
     */
    private fun <T> db(query: MVDatabase.() -> T): T = Executors.newSingleThreadExecutor().submit(Callable { MVDatabase.getInstance(app).query() }).get()

    /**
     * Null when the latest dialog is not an AlertDialog or has no title view, so it can be polled
     * inside settle before any dialog appears.
     */
    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text

    /**
     * The subtitle URL and language must reach the media item's subtitle configuration, and the
     * request headers must travel as the request_properties bundle extra.
     */
    @Test
    fun aPlayRequestStartsThePlayerWithTheStreamItsTitleAndSubtitle() {
        val activity = start()
        val request = request("m602").apply {
            subtitleUrl = "$base/opensubtitles/download/60201/Iron.Meadow.de.vtt"
            subtitleLanguage = "de"
        }
        PlayerManager.getInstance().play(request, activity.supportFragmentManager)
        // play starts PlayerActivity for a result, so the intent is taken from the
        // started-for-result queue, not from the plain started one.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)

        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals("Title m602", player.findViewById<TextView>(R.id.videoTitle).text)
        // localConfiguration holds the item's URI and subtitle configurations. The !! chain fails
        // the test if setup did not create a player or a current item.
        val item = player.playbackController!!.player!!.currentMediaItem!!.localConfiguration!!
        assertEquals("$base/tv21/media/m602-1080.mp4", item.uri.toString())
        assertEquals(listOf(request.subtitleUrl to "de"), item.subtitleConfigurations.map { it.uri.toString() to it.language })
        assertEquals("$base/tv21/embed/m602-1", intent.getBundleExtra("request_properties")!!.getString("Referer"))
    }

    /**
     * Two outcomes of the same result path: a user stop stores the position on the movie, while
     * playback_completion on an episode counts one more play, sets watched_at and resets the
     * position to 0.
     */
    @Test
    fun theResultSavesWhereAMovieStoppedAndAFinishedEpisodeAsWatched() {
        val activity = start()
        val movie = MovieEntity(ids = Ids(tmdbid = 605), general = GeneralInfo("The Quiet Cartographer", "The Quiet Cartographer"))
        PlayerManager.getInstance().play(request("m605", movie), activity.supportFragmentManager)
        val stopped = Intent().putExtra("position", 4242L).putExtra("end_by", "user")
        // receiveResult delivers the stopped intent as the answer to the PlayerActivity start,
        // which is how the result handler gets position 4242 and end_by user.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, stopped)
        // The write happens on another thread, so the test waits until a fresh read shows 4242.
        settle { db { movieDao().findByIds(movie.ids) }?.userAction?.position == 4242L }

        val episode = EpisodeEntity(tvShowTitle = "The Iron Coast", season = 1, number = 1, ids = Ids(tmdbid = 140211), general = GeneralInfo("Sounding", "Sounding"))
        // the database lives as long as the test process: other tests may have watched this episode
        val plays = db { episodeDao().findByIds(episode.ids) }?.userAction?.plays ?: 0
        PlayerManager.getInstance().play(request("e140211", episode), activity.supportFragmentManager)
        val ended = Intent().putExtra("position", 3_000_000L).putExtra("end_by", "playback_completion")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, ended)
        // Compares against the count read before the play. For example, 2 plays from earlier tests
        // must become 3, so the check does not expect exactly 1.
        settle { db { episodeDao().findByIds(episode.ids) }?.userAction?.plays == plays + 1 }
        val watched = db { episodeDao().findByIds(episode.ids) }!!.userAction
        assertNotNull(watched.watched_at)
        // A position of 3_000_000 was sent, yet 0 is stored: a completed episode keeps no resume
        // point.
        assertEquals(0L, watched.position)
    }

    /**
     * PlayerProvider builds the player intent directly, for the default player in the app's own
     * package, without going through MainActivity.
     */
    @Test
    fun aPlayerErrorShowsItsDialogAndBackAsksToQuitThenYesFinishes() {
        val intent = PlayerProvider(PlayerManager.DEFAULT_PLAYER, app.packageName).intent(app, request("m601"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // the stand-in's made-up video has no movie box: the player fails and says so
        // the player's own thread waits on the clock: it moves on while we wait
        settle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); dialogTitle() == app.getString(R.string.source_error) }

        // Back is sent while the controller is hidden, and the next assertion expects that press
        // to open the quit prompt.
        player.playerView!!.hideController()
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(app.getString(R.string.quit_player), dialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button quits the player. The test waits for isFinishing before reading the
        // result it set.
        settle { player.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        // Quitting from the error prompt reports end_by user, the same value the user stop sends
        // in the test above.
        assertEquals("user", shadowOf(player).resultIntent.getStringExtra("end_by"))
    }

    /**
     * userLeaving runs the user-leave hint, which here puts the player into picture-in-picture.
     * Then pause, stop and a mode change to false model the small window being closed.
     */
    @Test
    fun leavingThePlayerGoesPictureInPictureAndClosingThatWindowEndsIt() {
        val intent = PlayerProvider(PlayerManager.DEFAULT_PLAYER, app.packageName).intent(app, request("m604"))
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().userLeaving()
        val player = controller.get()
        assertTrue(player.isInPictureInPictureMode)

        controller.pause().stop()
        // The test calls the callback itself with a blank Configuration. Because the activity is
        // already stopped, leaving picture-in-picture must finish it with end_by user.
        player.onPictureInPictureModeChanged(false, Configuration())
        assertTrue(player.isFinishing)
        assertEquals("user", shadowOf(player).resultIntent.getStringExtra("end_by"))
    }

    /**
     * The player menu, opened through MainActivity's MenuFragment with the request as playData,
     * lists five players. Picking row 3 sets PlayerManager's provider, and Play starts nothing
     * until that player's package is installed.
     */
    @Test
    fun anExternalPlayerThatIsNotInstalledIsNotStarted() {
        val activity = start()
        val menu = PlayerMenuFragment().apply { arguments = bundleOf("playData" to request("m603")) }
        (activity.supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag") as MenuFragment).showMenu(menu)
        // The adapter fills only after the menu's view exists, so both conditions are awaited
        // before counting.
        settle { menu.view != null && menu.playerMenuAdapter.itemCount == 5 }
        // Row 3 may be off screen, so the list scrolls to it and waits until its view holder is
        // bound.
        val players = menu.requireView().findViewById<RecyclerView>(R.id.menuList).apply { scrollToPosition(3) }
        settle { players.findViewHolderForAdapterPosition(3) != null }
        val vlc = players.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("VLC", vlc.findViewById<TextView>(R.id.streamRowTitle).text)
        vlc.performClick()
        assertEquals("VLC", PlayerManager.getInstance().provider)

        menu.requireView().findViewById<android.view.View>(R.id.playButton).performClick()
        // Both queues are checked, showing that neither a for-result start nor a plain start
        // happened.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // it offers the store page instead
        settle { menu.parentFragmentManager.findFragmentByTag("PlayerChoiceDialogFragment") != null }
        assertEquals("can't load play data", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)

        // once installed, VLC gets the stream
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.videolan.vlc" })
        // The package manager now lists org.videolan.vlc, so the same click starts an intent bound
        // to that package. Its data is the resolved media URL, not the embed URL.
        menu.requireView().findViewById<android.view.View>(R.id.playButton).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("org.videolan.vlc", intent.`package`)
        assertEquals("$base/tv21/media/m603-1080.mp4", intent.dataString)
    }
}
