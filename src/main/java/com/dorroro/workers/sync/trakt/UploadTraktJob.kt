/*
 * Replays the queued list changes in jobDao against Trakt, one job at a time. Each action goes to
 * its adder, remover or sync call, which reports whether Trakt took it. Only the jobs Trakt took
 * are deleted.
 */
package com.dorroro.workers.sync.trakt

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sync.trakt.TraktCollectionAdder
import app.sync.trakt.TraktHistoryAdder
import app.sync.trakt.TraktHistoryRemover
import app.sync.trakt.TraktWatchlistAdder
import app.sync.trakt.accepted
import app.sync.trakt.syncItemsOf
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.JobEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionStore

/**
 * Sends the queued changes to the user's lists to Trakt, oldest first; a change that Trakt took is
 * removed from the queue, the others wait for the next run. Nothing is sent while signed out.
 */
class UploadTraktJob(
    context: Context,
    workerParameters: WorkerParameters,
    private val sessionStore: SessionStore,
    private val database: MVDatabase
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // When signed out, the run still succeeds and every job stays queued.
        if (sessionStore.accessToken() == null) return@withContext Result.success()
        database.jobDao().getAll().forEach { job ->
            val entity = job.entity
            // Watchlist and collection removals go straight to the sync API; accepted() turns the
            // response into the sent flag.
            val sent = when (job.action) {
                JobEntity.JobAction.WATCHLIST_ADD -> TraktWatchlistAdder(sessionStore).addToWatchlist(entity)
                JobEntity.JobAction.WATCHLIST_REMOVE -> sessionStore.sync().deleteItemsFromWatchlist(syncItemsOf(entity)).accepted()
                JobEntity.JobAction.COLLECTION_ADD -> TraktCollectionAdder(database, sessionStore).addToCollection(entity)
                JobEntity.JobAction.COLLECTION_REMOVE -> sessionStore.sync().deleteItemsFromCollection(syncItemsOf(entity)).accepted()
                JobEntity.JobAction.WATCHED_ADD -> TraktHistoryAdder(database, sessionStore).addToHistory(entity)
                JobEntity.JobAction.WATCHED_REMOVE -> TraktHistoryRemover(database, sessionStore).removeFromHistory(entity)
            }
            // A job that was not sent stays in the queue and is tried again on the next run.
            if (sent) database.jobDao().delete(job)
        }
        // The run reports success even when some jobs were not sent; those wait for the next run
        // rather than a retry.
        Result.success()
    }
}
