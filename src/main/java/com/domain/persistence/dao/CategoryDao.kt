/*
 * Reads and changes stored categories for Room. Every query orders by updateAt, the position that
 * LaunchesDataTask seeds from the file's order.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.domain.persistence.entities.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /** The categories that the home screen shows, in the order they were chosen. */
    @Query("SELECT * FROM CategoryEntity WHERE isChecked = 1 ORDER BY updateAt")
    fun observeAll(): Flow<List<CategoryEntity>>

    /**
     * Emits the list again whenever the table changes; getAllCategoriesNotNone runs the same query
     * once and blocks until it has the result.
     */
    @Query("SELECT * FROM CategoryEntity WHERE source = :source ORDER BY updateAt")
    fun getBySource(source: CategoryEntity.Source): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM CategoryEntity WHERE source = :source ORDER BY updateAt")
    fun getAllCategoriesNotNone(source: CategoryEntity.Source): List<CategoryEntity>

    /**
     * Replaces any row with the same source, type, sourceType and id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(category: CategoryEntity)

    /**
     * Rows are matched by the four-part key, and list entries with no stored row change nothing.
     */
    @Update
    fun updateAll(categories: List<CategoryEntity>)

    @Delete
    fun delete(category: CategoryEntity)
}
