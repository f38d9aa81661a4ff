/*
 * Keeps the stream-provider apps keyed by content-provider authority, observed sorted by name.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.domain.persistence.entities.ProviderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProviderDao {
    /**
     * Matches on authority and returns the rows changed, which is 0 for an unknown authority.
     */
    @Update
    fun update(provider: ProviderEntity): Int

    @Query("SELECT * FROM ProviderEntity ORDER BY name")
    fun observeAll(): Flow<List<ProviderEntity>>

    /** Adds the providers not stored yet; stored ones keep their selection. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(providers: List<ProviderEntity>)
}
