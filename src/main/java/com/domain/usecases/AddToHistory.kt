/*
 * Records playback progress for a movie or episode in the local database. execute first merges the
 * stored row's user actions into the incoming entity. It then applies the new position or a
 * finished play, updates the row or inserts a new one, and emits the entity with that row's id.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.usecases.base.UseCaseResult
import dates.DateUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource

/**
 * Saves where the user stopped watching a movie or an episode; a finished one is added to the
 * watch history (watched now, one more play, position back to 0). Emits the entity with its row id.
 */
class AddToHistory @Inject constructor(private val database: MVDatabase) :
    BaseInteractor<UseCaseResult<EntityBase, Long>, AddToHistory.Params>() {

    override suspend fun execute(collector: FlowCollector<Resource<UseCaseResult<EntityBase, Long>>>, params: Params) {
        val entity = params.entity
        // Copying the stored userAction and _id keeps earlier plays and dates, and makes the later
        // save update that row instead of adding a duplicate. With no stored row, the entity's own
        // values are used.
        when (entity) {
            is MovieEntity -> database.movieDao().findByIds(entity.ids)?.let { entity.userAction = it.userAction.copy(); entity._id = it._id }
            is EpisodeEntity -> database.episodeDao().findByIds(entity.ids)?.let { entity.userAction = it.userAction.copy(); entity._id = it._id }
            else -> throw IllegalArgumentException("only movies and episodes have a watch history")
        }
        // Example: stopping at 90000 ms stores position 90000 with plays unchanged, while
        // finishing with plays 2 gives position 0, plays 3 and watched_at set to now.
        entity.userAction.position = if (params.finished) 0 else params.position
        if (params.finished) {
            entity.userAction.watched_at = DateUtils.now()
            entity.userAction.plays += 1
        }
        // An existing row keeps its _id and is updated; otherwise the id is the one insert
        // returns.
        val id = when (entity) {
            is MovieEntity -> if (entity._id > 0) entity._id.also { database.movieDao().update(entity) } else database.movieDao().insert(entity)
            is EpisodeEntity -> if (entity._id > 0) entity._id.also { database.episodeDao().update(entity) } else database.episodeDao().insert(entity)
            else -> -1L
        }
        collector.emit(Resource.Success(UseCaseResult(entity, id)))
    }

    /** [position] in ms where playback stopped; [finished] when the video was played to its end. */
    data class Params(val entity: EntityBase, val position: Long, val finished: Boolean) : UseCaseParams
}
