/*
 * Pulls the user's watched movies, shows and episodes from Trakt and merges them into the local
 * database, copying only watched_at onto titles already stored. Episodes come from the paged
 * history, as one entity per episode carrying its latest play and its play count.
 */
package com.dorroro.workers.sync.trakt

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sync.trakt.TraktWatchedMoviesFetcher
import app.sync.trakt.TraktShowsFetcher
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.uwetrottmann.trakt5.entities.HistoryEntry
import com.uwetrottmann.trakt5.entities.UserSlug
import com.uwetrottmann.trakt5.enums.Extended
import com.uwetrottmann.trakt5.enums.HistoryType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionStore
import user.UserProfile

/**
 * A step of the Trakt sync: brings the user's watched movies, shows and episodes from Trakt into the local database. A list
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
        // The three lists are joined into one so that a single storeTraktList transaction stores
        // them all.
        val entities = TraktWatchedMoviesFetcher(sessionStore, profile).fetchWatchedMovies() + TraktShowsFetcher(sessionStore, profile).fetchShows() +
            watchedEpisodes()
        database.storeTraktList(entities) { from, to -> to.watched_at = from.watched_at }
        Result.success()
    }

    /** The episodes the user has watched, each once with its last play, from the history pages. */
    private fun watchedEpisodes(): List<EpisodeEntity> {
        val plays = arrayListOf<HistoryEntry>()
        var page = 1
        while (true) {
            val response = sessionStore.users().history(UserSlug.ME, HistoryType.EPISODES, page, PAGE, Extended.FULL, null, null).execute()
            val body = response.body()
            // A failed page drops all episode history, so a partial episode list is never stored.
            if (!response.isSuccessful || body == null) return emptyList()
            plays += body
            // A short page is the last: 250 plays load as 100, 100 and 50, while exactly 200 needs
            // an empty third page to stop.
            if (body.size < PAGE) break
            page++
        }
        // Plays are grouped by the episode's Trakt id. The latest watched_at is kept and plays
        // counts the entries, so three plays give plays = 3.
        return plays.groupBy { it.episode.ids.trakt }.values.map { episodePlays ->
            val last = episodePlays.maxBy { it.watched_at }
            EpisodeEntity.fromTraktFeatureList(last.episode).apply {
                // Null when the show has no TMDB id.
                tmdbShowID = last.show.ids.tmdb?.toLong()
                tvShowTitle = last.show.title.orEmpty()
                userAction.watched_at = last.watched_at
                userAction.plays = episodePlays.size
            }
        }
    }

    private companion object {
        const val PAGE = 100
    }
}
