/*
 * Loads the cast and crew credits for a movie or TV show id from TMDB, picking the service by
 * media type, and emits them as Success.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.uwetrottmann.tmdb2.entities.Credits
import kotlinx.coroutines.flow.FlowCollector
import media.MediaType
import resource.Resource
import resource.Success
import javax.inject.Inject
import network.TmdbClient
import user.UserProfile

/**
 * Description: Loads credits of tv and movie
 */
class LoadCredits @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val profile: UserProfile,
) : BaseInteractor<Credits, LoadCredits.Params>() {

    data class Params(
        val movieID: Int,
        val type: MediaType?,
    ) : UseCaseParams

    override suspend fun execute(
        collector: FlowCollector<Resource<Credits>>,
        params: Params,
    ) {
        val movieId = params.movieID
        // A null or any other type throws NotImplementedError, while a failed response or a null
        // body makes the function return without emitting anything.
        val credits = when (params.type) {
            MediaType.MOVIE -> {
                tmdbClient.moviesService().credits(movieId).execute().takeIf { it.isSuccessful }?.body()
            }
            MediaType.TV -> {
                // Only the TV request passes the profile's language; the movie request sends none.
                tmdbClient.tvService().credits(
                    movieId,
                    profile.language,
                ).execute().takeIf { it.isSuccessful }?.body()
            }
            else -> throw NotImplementedError()
        } ?: return

        collector.emit(Success(credits))
    }
}
