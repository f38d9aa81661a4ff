package com.domain.persistence.dao

import androidx.room.Dao
import androidx.room.Update
import com.domain.persistence.entities.ProviderEntity

@Dao
interface ProviderDao {
    @Update
    fun update(provider: ProviderEntity): Int
}
