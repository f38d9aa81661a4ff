/*
 * Writes the seed rows. Both inserts replace on a primary-key conflict, so seeding the same
 * version or the same category key again overwrites instead of failing.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.LaunchEntity

/**
 * What the launch data seeds into a new database.
 */
@Dao
interface LaunchDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(launch: LaunchEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategories(categories: List<CategoryEntity>)
}
