/*
 * Chooses the movie or show ratings endpoint of the Trakt client by media type and runs the call
 * synchronously. A failed status or an empty body returns without emitting, so the flow completes
 * empty; only a good answer emits Success with the rating and the vote count.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import media.MediaType
import resource.Resource
import resource.Success
import session.SessionStore

/**
 * Loads the Trakt community rating of a movie or show by its IMDb or Trakt id; nothing is emitted
 * when Trakt has none.
 */
class TraktRatingStats @Inject constructor(private val client: SessionStore) :
    BaseInteractor<TraktRatingStats.Rating, TraktRatingStats.Params>() {

    data class Params(val id: String, val type: MediaType) : UseCaseParams

    data class Rating(val rating: Double?, val votes: Int?)

    override suspend fun execute(collector: FlowCollector<Resource<Rating>>, params: Params) {
        val call = when (params.type) {
            // Every type other than MOVIE, including EPISODE and PERSON, goes to the shows
            // endpoint.
            MediaType.MOVIE -> client.movies().ratings(params.id)
            else -> client.shows().ratings(params.id)
        }
        val ratings = call.execute().takeIf { it.isSuccessful }?.body() ?: return
        collector.emit(Success(Rating(ratings.rating, ratings.votes)))
    }
}
