package com.domain.persistence.entities

/**
 * A change to the user's lists that a job use case makes.
 */
class JobEntity {
    enum class JobAction {
        WATCHLIST_ADD, COLLECTION_REMOVE, WATCHED_REMOVE
    }
}
