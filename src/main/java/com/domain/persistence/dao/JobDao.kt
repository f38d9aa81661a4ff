/*
 * Room access to stored jobs: add one, list them all, remove one.
 */
package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.domain.persistence.entities.JobEntity

@Dao
interface JobDao {
    /**
     * Returns the new row's id.
     */
    @Insert
    fun insert(job: JobEntity): Long

    /**
     * Ascending id order.
     */
    @Query("SELECT * FROM JobEntity ORDER BY id")
    fun getAll(): List<JobEntity>

    @Delete
    fun delete(job: JobEntity)
}
