/*
 * Queues one list change for Trakt: the action and the whole entity, stored as serialized bytes
 * and numbered in insertion order.
 */
package com.domain.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A change to the user's lists, made locally and waiting to be sent to Trakt by UploadTraktJob.
 */
@Entity
data class JobEntity(
    val action: JobAction,
    val entity: EntityBase,
    @PrimaryKey(autoGenerate = true) val id: Long = 0
) {
    /**
     * Each of the three lists has an add action and a remove action.
     */
    enum class JobAction {
        WATCHLIST_ADD, WATCHLIST_REMOVE, COLLECTION_ADD, COLLECTION_REMOVE, WATCHED_ADD, WATCHED_REMOVE
    }
}
