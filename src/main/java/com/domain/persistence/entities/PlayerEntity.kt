/*
 * Room table of player types, each with a generated id and installed flag.
 */
package com.domain.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PlayerEntity(
    val type: String
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var installed = false
}
