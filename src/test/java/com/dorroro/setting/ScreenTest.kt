/*
 * Base for the settings tests. open marks the first-start dialogs as seen, builds MainActivity,
 * waits for its navController and navigates to a destination. Later steps go through shown, which
 * waits for the nav host's primary fragment to be resumed, and through click and confirm, which
 * act and then settle. open must run first because every helper reads activity.
 */
package com.dorroro.setting

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import util.AppInfo

/** Tests of screens reached through MainActivity's navigation graph, past the first-start dialogs. */
abstract class ScreenTest : AppTest() {
    /**
     * Reading it before open throws UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    fun open(destination: Int): Fragment {
        preferences.edit().putBoolean("pref_show_disclaimer", true)
            .putBoolean("pref_show_change_log_" + AppInfo.getVersionName(app), true).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { runCatching { activity.navController }.isSuccess }
        activity.navController.navigate(destination)
        return shown()
    }

    /**
     * Null until the graph has a current destination.
     */
    val destination get() = activity.navController.currentDestination?.id

    /** The resumed screen of the graph. */
    fun shown(): Fragment {
        settle { current()?.isResumed == true }
        return current()!!
    }

    /** Settles until [id] is the resumed screen, and gives it. */
    fun shown(id: Int): Fragment {
        // The destination id must match as well, so an earlier screen that is still resumed is not
        // returned for id.
        settle { destination == id && current()?.isResumed == true }
        return current()!!
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        ?.childFragmentManager?.primaryNavigationFragment

    /**
     * Throws ClassCastException on a screen that is not a PreferenceFragmentCompat, and
     * NullPointerException when key is absent.
     */
    fun Fragment.pref(key: String): Preference = (this as PreferenceFragmentCompat).findPreference(key)!!

    fun Fragment.click(key: String) {
        pref(key).performClick()
        settle { true }
    }

    /** The texts shown in the window (snackbars included). */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        // A hidden view is skipped together with its whole subtree, so text under a hidden view is
        // never returned.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Recurses depth first in child order, so texts come out in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    fun confirm() {
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { true }
    }
}
