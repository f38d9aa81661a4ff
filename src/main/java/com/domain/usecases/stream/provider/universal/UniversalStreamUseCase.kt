/*
 * Collects the whole stream search with toList, so it suspends until every stage of StreamUseCase
 * has finished, and then ranks the results.
 */
package com.domain.usecases.stream.provider.universal

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.StreamUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.toList

/**
 * The best stream of a movie or an episode: the highest quality of those the scrapers find
 * (the first found among equals), or null when none is found.
 */
class UniversalStreamUseCase @Inject constructor(private val streamUseCase: StreamUseCase) {
    /**
     * Ranking uses the Quality ordinal, so a constant declared later counts as better; maxByOrNull
     * keeps the first of several equal best ones.
     */
    suspend operator fun invoke(entity: EntityBase): StreamEntity? =
        streamUseCase(entity).toList().maxByOrNull { it.quality.ordinal }
}
