/*
 * Builds the title the player shows for a movie or an episode.
 */
package com.dorroro.stream.ui

import app.ui.ViewHelpers
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity

/**
 * The player's title of an entity: a movie's title, or an episode's show with its number
 * ("Show S01E02").
 */
object TitleUtil {
    /**
     * Season and number are padded to at least two digits: 1 and 2 give S01E02, and 12 and 105
     * give S12E105.
     */
    fun getTitle(entity: EntityBase): String = when (entity) {
        is EpisodeEntity -> "%s S%02dE%02d".format(ViewHelpers.displayTitle(entity), entity.season, entity.number)
        else -> ViewHelpers.displayTitle(entity)
    }
}
