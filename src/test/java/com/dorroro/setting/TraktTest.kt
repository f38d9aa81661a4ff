/*
 * Drives the account screens for Trakt through the real app and checks what they leave behind in
 * three places: the shared preferences, the unique sync work in WorkManager, and the MVDatabase
 * tables. Each test first sets its starting state in preferences, such as a token or the OAuth
 * settings JSON, and then opens a screen. It then waits with settle from AppTest until the
 * background work reaches the expected state. The helpers read the sync work by its unique name
 * and run DAO and client calls through io, so they stay off the main looper that settle drives.
 */
package com.dorroro.setting

import androidx.preference.SwitchPreference
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.sync.trakt.CollectionChecker
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.usecases.AddToCollectionJob
import com.domain.usecases.local.LocalDataSource
import com.dorroro.setting.views.account.trakt.TraktLoginFragment
import com.dorroro.setting.views.account.trakt.TraktPreferenceFragment
import com.dorroro.setting.views.account.trakt.TraktSyncFragment
import com.dorroro.workers.sync.trakt.UploadTraktJob
import com.google.gson.Gson
import com.uwetrottmann.trakt5.enums.Extended
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import session.SessionStore

class TraktTest : ScreenTest() {

    /**
     * These are getters rather than stored values, so each access fetches the instance for the
     * current App, which is created anew for every test.
     */
    private val work get() = WorkManager.getInstance(app)
    private val database get() = MVDatabase.getInstance(app)

    /**
     * Returns the state of every work item enqueued under the unique name "trakt_sync_woker". An
     * empty list means nothing is enqueued under that name.
     */
    private fun syncState() = work.getWorkInfosForUniqueWork("trakt_sync_woker").get().map { it.state }

    /**
     * True only when exactly four items exist and all of them have succeeded. Three SUCCEEDED and
     * one RUNNING gives false, and so do four SUCCEEDED items plus a fifth.
     */
    private fun synced() = syncState().let { it.size == 4 && it.all { state -> state == WorkInfo.State.SUCCEEDED } }

    /**
     * Runs block on Dispatchers.IO and blocks the caller until it returns its value.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Looks a movie up by its TMDB id alone. The result is nullable, so the callers' !! fails the
     * test if the sync never stored that movie.
     */
    private fun movie(tmdb: Long) = io { database.movieDao().findByIds(Ids(tmdbid = tmdb)) }

    private fun signIn() {
        // Writes the token straight into preferences to mark the user as signed in. commit is used
        // so that the write is finished before the next screen reads the value.
        preferences.edit().putString("trakt.access_token", "stand-in-trakt-access-token").commit()
    }

    @Test
    fun deviceCodeLoginStoresTheTokensAndSyncsTheListsIntoTheDatabase() {
        open(R.id.accountsFragment)
        // When signed out, the account row's summary is the login text, and clicking that row
        // leads to the login screen.
        assertEquals(app.getString(R.string.login), shown().pref("pref_trakt_account_sumary").summary)
        shown().click("pref_trakt_account_sumary")
        val login = shown(R.id.traktLoginFragment) as TraktLoginFragment
        login.binding.btnAuthDeviceCode.performClick()
        // The dialog must be showing before the device code is read from the view model, because
        // the next assertion searches the dialog's views for that code.
        settle { dialog()?.isShowing == true }
        val code = login.viewModel.deviceCodeLiveData.value!!.user_code!!
        assertTrue(texts(dialog()!!.window!!.decorView).any { code in it })

        // the stand-in grants the code: tokens and account stored, then the sync screen follows the sync
        val sync = shown(R.id.traktSyncFragment) as TraktSyncFragment
        // A granted login stores a 64-character access token, and the OAuth settings JSON contains
        // the user name "standin".
        assertEquals(64, preferences.getString("trakt.access_token", "")!!.length)
        assertTrue(preferences.getString("trakt-oauth-settings", "")!!.contains("standin"))
        // Allows up to 20 seconds for all four sync works to succeed. The Done button and the
        // database checks only mean something after that.
        settle(20) { synced() }
        settle { sync.binding.syncButton.text == "Done" }
        assertTrue(sync.binding.lastSyncText.text.startsWith("Last sync:"))
        // Each list lands in its own field: movie 602 is watched, 603 is on the watchlist, 601 is
        // collected, and episode 140112 is watched.
        assertNotNull(movie(602)!!.userAction.watched_at)
        assertNotNull(movie(603)!!.userAction.watchlist_at)
        assertNotNull(movie(601)!!.userAction.collected_at)
        assertNotNull(io { database.episodeDao().findByIds(Ids(tmdbid = 140112)) }!!.userAction.watched_at)

        // "Done" goes back to the accounts, which show the user
        sync.binding.syncButton.performClick()
        assertTrue(shown(R.id.accountsFragment).pref("pref_trakt_account_sumary").summary!!.startsWith("UserName: standin"))
    }

    @Test
    fun aRefusedDeviceCodeStoresNothing() {
        open(R.id.traktLoginFragment)
        val login = shown() as TraktLoginFragment
        // Calls the poll directly instead of pressing the button, so no dialog is involved, and
        // passes a device code the server refuses.
        login.viewModel.pollAccessToken(1, "unknown-device-code")
        settle { login.viewModel.progressLiveData.value == false }
        // A refusal must leave the token absent (null, not an empty string) and keep the login
        // screen as the destination.
        assertEquals(null, preferences.getString("trakt.access_token", null))
        assertEquals(R.id.traktLoginFragment, destination)
    }

    @Test
    fun theAccountScreenSchedulesTheSyncAndSignsOut() {
        signIn()
        val client = SessionStore(preferences)
        // Fetches the user settings with the token and stores them as JSON, which gives the
        // account screen a user name to show.
        preferences.edit().putString("trakt-oauth-settings", Gson().toJson(io { client.users().settings().execute().body() })).commit()
        val account = open(R.id.traktPreferenceFragment) as TraktPreferenceFragment
        assertTrue(account.pref("pref_trakt_account_sumary").summary!!.startsWith("UserName: standin"))
        val background = account.pref("pref_sync_on_background") as SwitchPreference
        // Turning background sync on must enqueue work under the unique name. Turning it off must
        // leave every item CANCELLED, or SUCCEEDED if it finished first.
        account.click("pref_sync_on_background")
        assertTrue(background.isChecked)
        assertTrue(syncState().isNotEmpty())
        account.click("pref_sync_on_background")
        assertFalse(background.isChecked)
        settle { syncState().all { it == WorkInfo.State.CANCELLED || it == WorkInfo.State.SUCCEEDED } }

        account.click("button_trakt_logout")
        confirm()
        shown(R.id.accountsFragment)
        // Logging out sets both keys to empty strings rather than removing them, which is why the
        // default is null and the expected value is "".
        assertEquals("", preferences.getString("trakt.access_token", null))
        assertEquals("", preferences.getString("trakt-oauth-settings", null))
    }

    @Test
    fun aLocalChangeIsUploadedToTheUsersList() {
        signIn()
        val client = SessionStore(preferences)
        // Fetches the user's collection from the server and maps it to TMDB ids.
        fun collected() = io { client.sync().collectionMovies(Extended.FULL).execute().body()!!.map { it.movie!!.ids!!.tmdb } }
        // Lists the upload jobs queued in the local database for movie 607.
        fun queued() = io { database.jobDao().getAll().filter { it.entity.ids.tmdbid == 607L } }
        // Starting from a collection without 607 means the last assertion can only pass through
        // the upload.
        assertFalse(607 in collected())
        val movie = MovieEntity(ids = Ids(tmdbid = 607, traktid = 607), general = GeneralInfo("Paper Lanterns", "Paper Lanterns"))
        // Wired with the real database and a CollectionChecker on the same client. One call must
        // queue exactly one job for 607.
        val addToCollection = AddToCollectionJob(LocalDataSource(database), CollectionChecker(client), database)
        io { addToCollection(movie) }
        assertEquals(1, queued().size)

        // result.get() waits only until the enqueue is done, so settle then waits for the worker
        // to empty the queue.
        work.enqueue(OneTimeWorkRequest.from(UploadTraktJob::class.java)).result.get()
        settle { queued().isEmpty() }
        assertTrue(607 in collected())
    }

    @Test
    fun aFailedListFetchLeavesTheDatabaseAsItWas() {
        // Sets a token the server rejects, so every list fetch of the sync fails.
        preferences.edit().putString("trakt.access_token", "revoked-token").commit()
        fun lists() = listOf("watched", "collected", "watchlist")
            .map { list -> io { database.movieDao().listed(list, 100, 0).map { it._id } } }
        val before = lists()
        // Enqueues the sync directly, without the account screen.
        TraktPreferenceFragment.SyncScheduler.enqueueSync(app)
        // Waits until no item is pending, blocked or running. Whether each one ends FAILED or
        // SUCCEEDED is not checked.
        settle(20) { syncState().none { it == WorkInfo.State.ENQUEUED || it == WorkInfo.State.RUNNING || it == WorkInfo.State.BLOCKED } }
        // Compares the ids in the watched, collected and watchlist lists (the first 100 rows of
        // each) before and after the sync.
        assertEquals(before, lists())
    }
}
