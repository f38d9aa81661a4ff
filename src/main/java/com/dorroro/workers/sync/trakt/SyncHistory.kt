package com.dorroro.workers.sync.trakt

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sync.trakt.TraktWatchedMoviesFetcher
import app.sync.trakt.TraktShowsFetcher
import com.domain.persistence.MVDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionStore
import user.UserProfile

/**
 * A step of the Trakt sync: brings the user's watched movies and shows from Trakt into the local database. A list
 * that fails to load leaves the database as it was.
 */
class SyncHistory(
    context: Context,
    workerParameters: WorkerParameters,
    private val sessionStore: SessionStore,
    private val profile: UserProfile,
    private val database: MVDatabase
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val entities = TraktWatchedMoviesFetcher(sessionStore, profile).fetchWatchedMovies() + TraktShowsFetcher(sessionStore, profile).fetchShows()
        database.storeTraktList(entities) { from, to -> to.watched_at = from.watched_at }
        Result.success()
    }
}
