/*
 * Resets the stream cache entry, then starts every scraper concurrently on the IO dispatcher, each
 * loading streams for one entity into the shared producer channel and logging its start and end.
 */
package com.domain.usecases

import cache.reset
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.stream.StreamFetchUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import logging.AppLogger
import com.domain.persistence.entities.EntityBase

class RunProviders(
    private val streamRepository: LoadStream,
    private val scrapers: List<StreamFetchUseCase>,
    private val entityBase: EntityBase,
    ) {
    /**
     * Returns once all launches are made, without waiting; the scrapers keep running as children
     * of the producer's scope.
     */
    suspend operator fun invoke(producer: ProducerScope<StreamEntity>) {
        streamRepository.cacheKey.reset(streamRepository.cacheScope)
        // Every scraper runs in its own coroutine and sends its results to the producer
        scrapers.forEach { scraper ->
            producer.launch(Dispatchers.IO) {
                AppLogger.logger("begin loading ${scraper.name()}")
                scraper.load(entityBase, producer)
                AppLogger.logger("end loading ${scraper.name()}")
            }
        }
    }
}
