/*
 * Drives MainActivity under Robolectric through AppTest's shared app, preferences and settle
 * helper, which waits until its predicate holds. It covers the first-start dialogs, the move to
 * the home screen, the unique start-up work the activity enqueues, and what the CheckScraper
 * worker stores. Server answers come from SStreamStandIn; the first test turns its scraper flag
 * off and sets it back on at its end, so later tests see it enabled.
 */
package cloud.talrolor.sstream

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorroro.workers.scapers.CheckScraper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.servers.SStreamStandIn
import testing.AppTest
import util.AppInfo

class MainActivityTest : AppTest() {

    /**
     * The most recent dialog Robolectric recorded; the cast throws if that dialog is not an
     * AlertDialog.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun firstStartAsksForTermsThenShowsTheHomeScreenAndStartsItsWork() {
        SStreamStandIn.scraperEnabled = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val terms = shownDialog()
        assertEquals(app.getString(R.string.terms_and_condition), terms.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for the stored acceptance before taking the latest dialog makes sure the next
        // dialog read is the changelog, not the terms again.
        settle { preferences.getBoolean("pref_show_disclaimer", false) }
        val changelog = shownDialog()
        assertTrue(changelog.isShowing)
        assertEquals(app.getString(R.string.change_log), changelog.findViewById<TextView>(R.id.title)!!.text)
        // The changelog flag's key ends with the version name, so a new version name means a new,
        // unset key.
        assertTrue(preferences.getBoolean("pref_show_change_log_" + AppInfo.getVersionName(app), false))

        // the seeded categories reach the screen: the graph starts at home
        settle { activity.navController()?.currentDestination?.id == R.id.homeFragment }

        val work = WorkManager.getInstance(app)
        // These unique work names are matched exactly as the app spells them, so a renamed work
        // must be renamed here too.
        listOf("check_new_version_woker", "get_ads_config_woker", "check_scraper", "load_upnext_woker").forEach { name ->
            assertTrue(name, work.getWorkInfosForUniqueWork(name).get().isNotEmpty())
        }
        // the scraper switch comes from the app's server
        settle { work.getWorkInfosForUniqueWork("check_scraper").get().single().state == WorkInfo.State.SUCCEEDED }
        assertFalse(preferences.getBoolean("pref_enable_scraper", true))

        // a second start shows neither the terms nor the changelog again
        val before = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(before, ShadowDialog.getShownDialogs().size)
        SStreamStandIn.scraperEnabled = true
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button finishes the activity and leaves the disclaimer flag unset, so the
        // next start asks again.
        settle { activity.isFinishing }
        assertFalse(preferences.getBoolean("pref_show_disclaimer", false))
    }

    @Test
    fun aSearchBeforeTheCategoriesArriveIsDropped() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // The search intent arrives after create but before start, while no categories are loaded;
        // the test only requires that the app still ends on home.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra("query", "iron"))
        controller.start().resume().visible()
        settle { controller.get().navController()?.currentDestination?.id == R.id.homeFragment }
    }

    @Test
    fun anUnreachableScraperSwitchLeavesTheScrapersOn() {
        // The worker's address property is saved so the finally block can put it back for later
        // tests.
        val address = System.getProperty("nativelib.CheckScraper")
        System.setProperty("nativelib.CheckScraper", "http://127.0.0.1:9/")
        val work = WorkManager.getInstance(app)
        val request = OneTimeWorkRequest.from(CheckScraper::class.java)
        try {
            work.enqueue(request)
            // Waiting for any finished state rather than success lets a failing worker end the
            // wait and fail the assertion below instead of timing out.
            settle { work.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        } finally {
            System.setProperty("nativelib.CheckScraper", address)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(request.id).get()?.state)
        // Read with a default of false, so passing means the worker wrote true: an unreachable
        // switch leaves the scrapers enabled.
        assertTrue(preferences.getBoolean("pref_enable_scraper", false))
    }

    /**
     * navController throws while the activity's navigation is not ready; this gives null instead
     * so settle keeps polling.
     */
    private fun MainActivity.navController() = runCatching { navController }.getOrNull()
}
