package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.uwetrottmann.tmdb2.entities.Credits
import kotlinx.coroutines.flow.FlowCollector
import media.MediaType
import resource.Resource
import resource.Success
import tmdb.TmdbProvider

/**
 * Description: Loads credits of tv and movie
 */
class LoadCredits(
    private val tmdbProvider: TmdbProvider,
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
        // A null type, or any type besides MOVIE and TV, throws NotImplementedError. An
        // unsuccessful response gives null, and the function returns without emitting.
        val credits = when (params.type) {
            MediaType.MOVIE -> {
                tmdbProvider.tmdb.moviesService().getMovieCredits(movieId).execute().takeIf { it.isSuccessful }?.body()
            }
            MediaType.TV -> {
                // movieID is passed as the TV id here; only TV credits are requested with the
                // configured language.
                tmdbProvider.tmdb.tvService().getTvCredits(
                    movieId,
                    tmdbProvider.settings.language,
                ).execute().takeIf { it.isSuccessful }?.body()
            }
            else -> throw NotImplementedError()
        } ?: return

        collector.emit(Success(credits))
    }
}
