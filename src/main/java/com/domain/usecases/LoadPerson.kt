/*
 * Loads one person's TMDB summary in the profile's language, with movie and TV credits appended to
 * the same request, and emits it as a single Success.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import resource.Resource
import com.core.domain.base.UseCaseParams
import javax.inject.Inject
import network.TmdbClient
import user.UserProfile
import com.uwetrottmann.tmdb2.entities.AppendToResponse
import com.uwetrottmann.tmdb2.entities.Person
import com.uwetrottmann.tmdb2.enumerations.AppendToResponseItem

class LoadPerson @Inject constructor(val tmdbClient: TmdbClient, val profile: UserProfile) : BaseInteractor<Person,LoadPerson.Params>() {
    /**
     * Prints only personId, the same text a data class would produce by default.
     */
    data class Params(val personId: Int) : UseCaseParams {
        override fun toString(): String {
            return "Params(personId=$personId)"
        }
    }

    override suspend fun execute(collector: kotlinx.coroutines.flow.FlowCollector<Resource<Person>>, params: Params) {

// execute() runs the request synchronously, blocking the calling thread until TMDB answers.
val call  = tmdbClient.personService().summary(params.personId,profile.language,AppendToResponse(AppendToResponseItem.MOVIE_CREDITS, AppendToResponseItem.TV_CREDITS)).execute()
        run {
            // An unsuccessful response or an empty body throws, so the caller gets a Failure.
            if(call.isSuccessful) {
                // Both failure paths throw the same message, so an HTTP error and an empty body
                // can't be told apart by the text.
                call.body()?.let {
                    collector.emit(Resource.Success(it))
                } ?: throw Throwable("Person not found")
            } else throw Throwable("Person not found")
        }

    }
}
