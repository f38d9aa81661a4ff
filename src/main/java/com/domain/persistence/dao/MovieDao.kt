/*
 * Reads and writes stored movies: lookup by any shared TMDB, IMDb or Trakt id, insert, update,
 * upsert and paged user lists. It also holds the LISTED_DATE fragment that the episode and show
 * DAOs use.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.embeded.Ids

@Dao
abstract class MovieDao {
    /** The stored movie that shares any known id with [ids]. */
    open fun findByIds(ids: Ids): MovieEntity? = findByIds(ids.tmdbid, ids.imdbid, ids.traktid)

    /**
     * Null ids never match in SQL, and movies have no TVDB id to compare.
     */
    @Query("SELECT * FROM MovieEntity WHERE tmdbid = :tmdbid OR imdbid = :imdbid OR traktid = :traktid LIMIT 1")
    abstract fun findByIds(tmdbid: Long?, imdbid: String?, traktid: Long?): MovieEntity?

    @Insert
    abstract fun insert(movie: MovieEntity): Long

    /**
     * Matches on _id and returns the rows changed, which is 0 when none matches.
     */
    @Update
    abstract fun update(movie: MovieEntity): Int

    /**
     * Room chooses between insert and update by the primary key _id alone. An entity with _id 0
     * gets a new generated row instead of merging with the row that findByIds would return.
     */
    @Upsert
    abstract suspend fun upsert(movie: MovieEntity)

    /** One page of the movies in the user's "watched", "collected" or "watchlist" list, the newest first. */
    @Query("SELECT * FROM MovieEntity WHERE $LISTED_DATE IS NOT NULL ORDER BY $LISTED_DATE DESC LIMIT :limit OFFSET :offset")
    abstract fun listed(list: String, limit: Int, offset: Int): List<MovieEntity>
}

/** The date column of the user's list named by :list, for the listed() queries of the entity tables. */
internal const val LISTED_DATE = "CASE :list WHEN 'watched' THEN watched_at WHEN 'collected' THEN collected_at WHEN 'watchlist' THEN watchlist_at END"
