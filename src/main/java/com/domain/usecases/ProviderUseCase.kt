package com.domain.usecases

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.ProviderEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The extension providers the user selected, to ask for streams of a movie or an episode.
 */
class ProviderUseCase @Inject constructor(private val database: MVDatabase) {

    /** The selected providers, again whenever the selection changes; shows have none. */
    operator fun invoke(request: Request): Flow<List<ProviderEntity>> =
        database.providerDao().observeAll().map { providers ->
            if (request.type == media.MediaType.SHOW.name || request.type == media.MediaType.TV.name) emptyList()
            else providers.filter { it.selected }
        }

    /** [type] is the entity's media type name (MOVIE, EPISODE, ...). */
    data class Request(val type: String)
}
