/*
 * Emits exactly one value: the entity found by ids in the DAO for the request's type. flowOn moves
 * that query onto the IO dispatcher.
 */
package com.domain.usecases.local

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.embeded.Ids
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import media.MediaType
import javax.inject.Inject

/**
 * The stored copy of a movie, show or episode, found by its ids; null when none is stored.
 */
class LocalEntityLoader @Inject constructor(private val database: MVDatabase) {

    data class Request(val ids: Ids, val type: MediaType, val season: Int?, val episode: Int?)

    operator fun invoke(request: Request): Flow<EntityBase?> = flow {
        emit(
            when (request.type) {
                MediaType.MOVIE -> database.movieDao().findByIds(request.ids)
                // SHOW and TV share the show table, while PERSON always emits null because it has
                // no table.
                MediaType.SHOW, MediaType.TV -> database.showDao().findByIds(request.ids)
                MediaType.EPISODE -> database.episodeDao().findByIds(request.ids)
                MediaType.PERSON -> null
            }
        )
    }.flowOn(Dispatchers.IO)
}
