/*
 * Holds when the user collected, watched, watchlisted or focused a title, plus its play count and
 * resume position.
 */
package com.domain.persistence.entities.embeded

import java.io.Serializable
import time.Date

data class UserAction(
    var collected_at: Date? = null,
    var watched_at: Date? = null,
    var watchlist_at: Date? = null,
    var focus_at: Date? = null,
    var plays: Int = 0,
    var position: Long = 0
) : Serializable
