/*
 * Gives the home tests a started MainActivity and ways to read it. start writes the preferences
 * the activity reads at launch, builds the activity through Robolectric, and waits until a
 * destination fragment exists. screen asks the navigation host for its current fragment, and texts
 * flattens the shown views into strings in child order. The controller is kept so tests can send
 * new intents to the same running activity.
 */
package com.dorroro.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import testing.AppTest

/** Starts MainActivity past its terms, reads what the screens of Home, Browse and My List show. */
abstract class HomeScreens : AppTest() {
    /**
     * Set by start, so reading it before start throws.
     */
    lateinit var controller: ActivityController<MainActivity>
    val db: MVDatabase get() = MVDatabase.getInstance(app)

    /**
     * Runs the block on the IO dispatcher and blocks the calling thread until it returns its
     * result.
     */
    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The app at its home screen; [trakt] signs in to the Trakt stand-in first. */
    fun start(trakt: String? = null): MainActivity {
        // commit writes the preferences before the activity is built. A null token is the same as
        // removing the key, so the app starts signed out.
        preferences.edit().putBoolean("pref_show_disclaimer", true).putString("trakt.access_token", trakt).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        settle { screen(activity) != null }
        return activity
    }

    /** The fragment the navigation graph shows, once the graph is set. */
    fun screen(activity: MainActivity): Fragment? = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

    /** The texts of the shown views under [view]. */
    fun texts(view: View): List<String> = when {
        // Hidden views are skipped together with their children, so texts lists only what is on
        // screen.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val TOKEN = "stand-in-trakt-access-token"
    }
}
