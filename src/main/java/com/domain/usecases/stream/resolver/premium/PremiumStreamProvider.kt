package com.domain.usecases.stream.resolver.premium

import com.domain.persistence.entities.PremiumType
import com.domain.persistence.entities.StreamEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Resolves a stream through the premium service its type names; a free stream is played as it is.
 */
class PremiumStreamProvider @Inject constructor(
    private val realDebrid: RealDebridResolver,
    private val premiumize: PremiumizeResolver,
    private val allDebrid: AllDebridResolver,
) {
    fun resolve(stream: StreamEntity): Flow<StreamEntity> = when (stream.premiumType) {
        PremiumType.Real_Debrid.ordinal -> realDebrid.resolve(stream)
        PremiumType.Premiumize.ordinal -> premiumize.resolve(stream)
        PremiumType.All_Debrid.ordinal -> allDebrid.resolve(stream)
        else -> flowOf(stream)
    }
}
