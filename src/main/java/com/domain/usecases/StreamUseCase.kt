/*
 * Gets a fresh LoadStream from the Provider on every call, so two searches share no repository
 * state. Scraper results from LoadStreamProducer go through StoreStreamCollector, then
 * DistinctStreamFlow, then DeleteStreamCollector, and each stage runs with the repository's
 * parallelism.
 */
package com.domain.usecases

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.StreamEntity
import flows.FlowOperators
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow

/**
 * The streams the scrapers find for a movie or an episode, stored, de-duplicated and size-checked
 * as on the stream screen; each call is a new search.
 */
class StreamUseCase @Inject constructor(private val repositories: Provider<LoadStream>) {
    operator fun invoke(entity: EntityBase): Flow<StreamEntity> {
        val repository = repositories.get()
        val stored = FlowOperators.transformConcurrently(
            FlowOperators.buildFlow(LoadStreamProducer(repository, entity)), repository.parallelism, StoreStreamCollector(repository)
        )
        // The second stage reads the stored flow, so de-duplication only sees streams after they
        // have been stored.
        return FlowOperators.transformConcurrently(
            DistinctStreamFlow(stored, repository), repository.parallelism, DeleteStreamCollector(repository)
        )
    }
}
