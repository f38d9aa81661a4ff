package com.domain.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One seeding of the database from the launch data, by the data's version.
 */
@Entity
data class LaunchEntity(
    @PrimaryKey val version: Int,
    val seededAt: Long
)
