package com.dorroro.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.embeded.UserAction
import com.dorroro.workers.sync.trakt.UploadTraktJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import testing.AppTest
import util.AppInfo

/** Detail screens opened through MainActivity's navigation graph, past the first-start dialogs, signed in to Trakt. */
abstract class DetailTest : AppTest() {
    lateinit var activity: MainActivity
    /**
     * A getter, so each use asks getInstance again rather than keeping a reference.
     */
    val db get() = MVDatabase.getInstance(app)

    fun open(destination: Int, vararg args: Pair<String, Any?>): Fragment {
        preferences.edit().putBoolean("pref_show_disclaimer", true).putString("trakt.access_token", TOKEN)
            .putBoolean("pref_show_change_log_" + AppInfo.getVersionName(app), true).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { runCatching { activity.navController }.isSuccess }
        // Each pair becomes an argument in the destination's Bundle.
        activity.navController.navigate(destination, bundleOf(*args))
        return shown(destination)
    }

    /** Settles until [id] is the resumed screen, and gives it. */
    fun shown(id: Int): Fragment {
        try {
            // Both must hold, because a matching destination id alone could hand back a fragment
            // that is not yet resumed.
            settle { activity.navController.currentDestination?.id == id && current()?.isResumed == true }
        } catch (e: AssertionError) {
            // A timeout is rethrown with the current destination and the visible texts, showing
            // where navigation stopped.
            throw AssertionError("at ${activity.navController.currentDestination}: ${texts()}")
        }
        return current()!!
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        ?.childFragmentManager?.primaryNavigationFragment

    /** The texts shown in the window (snackbars included). */
    fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until every one of [wanted] is shown. */
    fun showsAll(vararg wanted: String) = try {
        settle { texts().containsAll(wanted.toList()) }
    } catch (e: AssertionError) {
        // Names the wanted texts that are missing next to what is shown.
        throw AssertionError("${wanted.filter { it !in texts() }} not in ${texts()}")
    }

    /** Clicks the shown view with [text] (or the row it is in). */
    fun click(text: String) {
        settle { find(activity.window.decorView, text) != null }
        // Walks from the matched view up through its parents to the first with a click listener,
        // so clicking a row's label clicks the row; first throws if no ancestor is clickable.
        generateSequence(find(activity.window.decorView, text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * Depth-first search returning the first visible TextView whose text matches exactly; hidden
     * subtrees are skipped.
     */
    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Waits until the view model's loads have all ended. */
    fun idle(model: ViewModel) = settle { model.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }

    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The Trakt stand-in's list (a sync path) as JSON items. */
    fun trakt(path: String): List<JsonObject> = OkHttpClient().newCall(
        Request.Builder().url(System.getProperty("trakt.url") + path).header("Authorization", "Bearer $TOKEN").build(),
    ).execute().use { response -> JsonParser.parseString(response.body!!.string()).asJsonArray.map { it.asJsonObject } }

    /** Whether the Trakt list at [path] holds the title [tmdb] (with episode [season]x[number] of a show). */
    fun inTrakt(path: String, tmdb: Int, season: Int? = null, number: Int? = null) = trakt(path).any { item ->
        listOf("movie", "show", "episode").any { item.getAsJsonObject(it)?.getAsJsonObject("ids")?.get("tmdb")?.asInt == tmdb } &&
            (season == null || item.getAsJsonArray("seasons").map { it.asJsonObject }.any { s ->
                s["number"].asInt == season && s.getAsJsonArray("episodes").any { it.asJsonObject["number"].asInt == number }
            })
    }

    /** Sends the queued list changes to Trakt as the app does at start (UploadTraktJob). */
    fun upload() {
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(UploadTraktJob::class.java))
        // Waits until the job table is empty, meaning every queued change was taken by the worker.
        settle { io { db.jobDao().getAll().isEmpty() } }
    }

    /**
     * Clicks [button] twice: each click sets then clears the row's list date ([listed] of the stored row),
     * tints then clears [icon], and (once uploaded) adds then removes the title in Trakt's list ([inTrakt]).
     */
    fun toggle(button: () -> View, icon: () -> ImageView, stored: () -> UserAction?, listed: (UserAction) -> Any?, inTrakt: () -> Boolean) {
        // The first pass expects the tint, a stored date and a Trakt entry, the second expects all
        // three gone.
        for (on in listOf(true, false)) {
            button().performClick()
            // Parsed as (colorFilter != null) == on, so the icon must be tinted exactly when on.
            settle { icon().colorFilter != null == on }
            assertEquals(on, io { stored()?.let(listed) } != null)
            upload()
            assertEquals(on, inTrakt())
        }
    }

    companion object {
        const val TOKEN = "stand-in-trakt-access-token"
    }
}
