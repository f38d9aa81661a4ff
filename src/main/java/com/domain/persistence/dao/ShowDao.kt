/*
 * Reads and writes stored shows: lookup by any shared TMDB, IMDb, Trakt or TVDB id, insert,
 * update, upsert, and paged user lists through LISTED_DATE.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.Ids

@Dao
abstract class ShowDao {
    /** The stored show that shares any known id with [ids]. */
    open fun findByIds(ids: Ids): ShowEntity? = findByIds(ids.tmdbid, ids.imdbid, ids.traktid, ids.tvdbid)

    /**
     * Null ids never match in SQL. When several rows match, LIMIT 1 without ORDER BY returns
     * whichever row SQLite reaches first.
     */
    @Query("SELECT * FROM ShowEntity WHERE tmdbid = :tmdbid OR imdbid = :imdbid OR traktid = :traktid OR tvdbid = :tvdbid LIMIT 1")
    abstract fun findByIds(tmdbid: Long?, imdbid: String?, traktid: Long?, tvdbid: Long?): ShowEntity?

    @Insert
    abstract fun insert(show: ShowEntity): Long

    /**
     * Matches on _id and returns the rows changed, which is 0 when none matches.
     */
    @Update
    abstract fun update(show: ShowEntity): Int

    /**
     * Room decides between insert and update by _id only, so an entity with _id 0 always becomes a
     * new row.
     */
    @Upsert
    abstract suspend fun upsert(show: ShowEntity)

    /** One page of the shows in the user's "watched", "collected" or "watchlist" list, the newest first. */
    @Query("SELECT * FROM ShowEntity WHERE $LISTED_DATE IS NOT NULL ORDER BY $LISTED_DATE DESC LIMIT :limit OFFSET :offset")
    abstract fun listed(list: String, limit: Int, offset: Int): List<ShowEntity>
}
