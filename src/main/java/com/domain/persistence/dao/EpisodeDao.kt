/*
 * Reads and writes stored episodes for Room: lookups by any shared external id, the show's
 * last-focused episode, a summary of each show's last watched episode, and paged user lists. The
 * concrete findByIds(ids) spreads an Ids value into the generated query. listed() shares
 * LISTED_DATE with the movie and show DAOs.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.embeded.Ids
import time.Date

@Dao
abstract class EpisodeDao {
    /** The stored episode that shares any known id with [ids]. */
    open fun findByIds(ids: Ids): EpisodeEntity? = findByIds(ids.tmdbid, ids.imdbid, ids.traktid, ids.tvdbid)

    /**
     * SQL comparisons with NULL are never true, so only non-null ids can match. When several rows
     * match, LIMIT 1 without ORDER BY returns whichever row SQLite reaches first.
     */
    @Query("SELECT * FROM EpisodeEntity WHERE tmdbid = :tmdbid OR imdbid = :imdbid OR traktid = :traktid OR tvdbid = :tvdbid LIMIT 1")
    abstract fun findByIds(tmdbid: Long?, imdbid: String?, traktid: Long?, tvdbid: Long?): EpisodeEntity?

    /** The episode of a show (by its TVDB or TMDB id) that the user last turned to. */
    @Query("SELECT * FROM EpisodeEntity WHERE series_tvdb_id = :tvdbid OR series_tmdb_id = :tmdbid ORDER BY focus_at DESC, watched_at DESC LIMIT 1")
    abstract fun findEpisode(tvdbid: Long?, tmdbid: Long?): EpisodeEntity?

    /** For each show, its most recently watched episode; the newest shows first. */
    @Query(
        "SELECT series_tmdb_id AS tmdbShowID, episode_season_number AS lastSeason, episode_number AS lastEpisode, " +
            "MAX(watched_at) AS watched_at FROM EpisodeEntity WHERE watched_at IS NOT NULL AND series_tmdb_id IS NOT NULL " +
            "GROUP BY series_tmdb_id ORDER BY watched_at DESC LIMIT :limit"
    )
    /**
     * SQLite takes the bare season and episode columns from the row that holds MAX(watched_at) in
     * each group, so each result names that show's latest watched episode. The aliases must match
     * LastWatched's property names.
     */
    abstract fun getLastWatchedShows(limit: Int): List<LastWatched>

    /**
     * Returns the new row id; an _id of 0 lets Room generate it.
     */
    @Insert
    abstract fun insert(episode: EpisodeEntity): Long

    /**
     * Matches on _id and returns the number of rows changed, which is 0 when no row has that id.
     */
    @Update
    abstract fun update(episode: EpisodeEntity): Int

    /** One page of the episodes in the user's "watched", "collected" or "watchlist" list, the newest first. */
    @Query("SELECT * FROM EpisodeEntity WHERE $LISTED_DATE IS NOT NULL ORDER BY $LISTED_DATE DESC LIMIT :limit OFFSET :offset")
    abstract fun listed(list: String, limit: Int, offset: Int): List<EpisodeEntity>

    /**
     * Room fills it by column name from the aliases of getLastWatchedShows.
     */
    data class LastWatched(val tmdbShowID: Long, val lastSeason: Int, val lastEpisode: Int, val watched_at: Date?)
}
