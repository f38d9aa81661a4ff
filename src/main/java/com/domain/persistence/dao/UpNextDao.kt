/*
 * Holds the up-next episodes as one list. There is no update or single delete, so replacing the
 * list means calling deleteAll, then insert for each episode.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.domain.persistence.entities.UpNextEpisodeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UpNextDao {
    /**
     * Emits every row, in no set order, after each change to the table.
     */
    @Query("SELECT * FROM UpNextEpisodeEntity")
    fun getUpNextEpisodes(): Flow<List<UpNextEpisodeEntity>?>

    @Insert
    fun insert(episode: UpNextEpisodeEntity): Long

    @Query("DELETE FROM UpNextEpisodeEntity")
    fun deleteAll()
}
