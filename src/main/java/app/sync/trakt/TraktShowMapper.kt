/*
 * Starts from the show's own fields, then overwrites the user action's watched and collected times
 * with the list's last ones; a missing play count becomes 0.
 */
package app.sync.trakt

import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.entities.BaseShow

/**
 * Turns a show of the user's Trakt lists into a ShowEntity that keeps the list's times and plays.
 */
object TraktShowMapper {
    fun fromBaseShow(item: BaseShow): ShowEntity = ShowEntity.fromTraktShow(item.show).apply {
        userAction.watched_at = item.last_watched_at
        userAction.collected_at = item.last_collected_at
        userAction.plays = item.plays ?: 0
    }
}
