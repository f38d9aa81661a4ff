/*
 * Merges a fetched Trakt list into the movie, show and episode tables.
 */
package com.dorroro.workers.sync.trakt

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.UserAction

/**
 * Stores the titles of one of the user's Trakt lists: a title already stored takes the list's
 * date through [copy], a new one is inserted as it came.
 */
internal fun MVDatabase.storeTraktList(entities: List<EntityBase>, copy: (from: UserAction, to: UserAction) -> Unit) {
    // This is one transaction: if any lookup, update or insert throws, none of the list's changes
    // stay.
    runInTransaction {
        // Entities other than movies, shows and episodes are skipped. A found row keeps all its
        // stored fields except the ones copy sets from the fetched entity.
        entities.forEach { entity ->
            when (entity) {
                is MovieEntity -> movieDao().findByIds(entity.ids)
                    ?.let { copy(entity.userAction, it.userAction); movieDao().update(it) } ?: movieDao().insert(entity)
                is ShowEntity -> showDao().findByIds(entity.ids)
                    ?.let { copy(entity.userAction, it.userAction); showDao().update(it) } ?: showDao().insert(entity)
                is EpisodeEntity -> episodeDao().findByIds(entity.ids)
                    ?.let { copy(entity.userAction, it.userAction); episodeDao().update(it) } ?: episodeDao().insert(entity)
            }
        }
    }
}
