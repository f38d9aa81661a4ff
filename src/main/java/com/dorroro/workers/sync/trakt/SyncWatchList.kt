/*
 * Pulls the user's watchlist movies, shows and episodes from Trakt and merges them into the local
 * database.
 */
package com.dorroro.workers.sync.trakt

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sync.trakt.TraktWatchlistEpisodesFetcher
import app.sync.trakt.TraktWatchlistMoviesFetcher
import app.sync.trakt.TraktWatchlistShowsFetcher
import com.domain.persistence.MVDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionStore
import user.UserProfile

/**
 * A step of the Trakt sync: brings the user's watchlist from Trakt into the local database. A list
 * that fails to load leaves the database as it was.
 */
class SyncWatchList(
    context: Context,
    workerParameters: WorkerParameters,
    private val sessionStore: SessionStore,
    private val profile: UserProfile,
    private val database: MVDatabase
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // All three lists are fetched before anything is stored, then stored in one transaction.
        val entities = TraktWatchlistMoviesFetcher(sessionStore, profile).fetchWatchlistMovies() +
            TraktWatchlistShowsFetcher(sessionStore, profile).fetchWatchlistShows() +
            TraktWatchlistEpisodesFetcher(sessionStore, profile).fetchWatchlistEpisodes()
        // Titles already stored take only the fetched watchlist_at; new ones are inserted whole.
        database.storeTraktList(entities) { from, to -> to.watchlist_at = from.watchlist_at }
        // Success is reported once storing returns; the worker never asks for a retry.
        Result.success()
    }
}
