package com.domain.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An extension app that serves streams through its content provider.
 */
@Entity
data class ProviderEntity(
    @PrimaryKey var authority: String,
    var name: String = authority,
    var selected: Boolean = false
) : ParcelableEntity()
