/*
 * Looks up one stored episode through the database's episode DAO, keyed by the show's tvdb and
 * tmdb ids from Params, and emits a match wrapped in Success.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.Success

class LoadLocalEpisode @Inject constructor(private val mvDatabase: MVDatabase): BaseInteractor<EpisodeEntity, LoadLocalEpisode.Params>(){

    override suspend fun execute(
        flow: FlowCollector<Resource<EpisodeEntity>>,
        params: Params
    ) {
        val dbData = mvDatabase.episodeDao().findEpisode(
            params.showEntity.ids.tvdbid,
            params.showEntity.ids.tmdbid
        )

        // A null lookup result skips emit, so this method sends nothing for a missing episode
        // rather than a null or an error.
        dbData?.let { flow.emit(Success(it)) }
    }

    data class Params(val showEntity: ShowEntity): UseCaseParams
}
