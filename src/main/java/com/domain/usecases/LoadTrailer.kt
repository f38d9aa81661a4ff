/*
 * Fetches the TMDB video list for a movie, show or episode, emits it as one Success, and throws
 * when nothing came back. Movies and shows are looked up by the tmdbid from entityIds(). Episodes
 * are looked up by tmdbShowID plus their season and number. Each request uses the profile's
 * language.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import resource.Resource
import network.TmdbClient
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import user.UserProfile
import com.uwetrottmann.tmdb2.entities.Videos
import javax.inject.Inject

class LoadTrailer @Inject constructor(val tmdbClient: TmdbClient, val profile: UserProfile) :
    BaseInteractor<Videos, LoadTrailer.Params>() {


    data class Params(val entityBase: EntityBase) : UseCaseParams

    override suspend fun execute(
        collector: kotlinx.coroutines.flow.FlowCollector<Resource<Videos>>,
        params: Params
    ) {
        // Each branch gives null when the id is missing, the response is unsuccessful or the body
        // is null, so all three cases end at the same throw.
        var videos: Videos? = when (params.entityBase) {
            is MovieEntity -> {
                params.entityBase.entityIds()?.tmdbid?.let {
                    tmdbClient.moviesService().videos(it.toInt(), profile.language).execute()
                        .let {
                            if (it.isSuccessful) it.body() else null
                        }
                }
            }
            is ShowEntity -> {
                params.entityBase.entityIds()?.tmdbid?.let {
                    tmdbClient.tvService().videos(it.toInt(), profile.language).execute()
                        .let {
                            if (it.isSuccessful) it.body() else null
                        }
                }
            }
            is EpisodeEntity -> {
                // Episode videos come from the episode endpoint keyed by the parent show's id, not
                // by an id of the episode itself.
                params.entityBase.tmdbShowID?.let {
                    tmdbClient.tvEpisodesService()
                        .videos(
                            it.toInt(),
                            params.entityBase.season,
                            params.entityBase.number,
                            profile.language
                        ).execute().let {
                            if (it.isSuccessful) it.body() else null
                        }
                }
            }
        }
        // Any non-null Videos is emitted even if it lists no videos; emptiness is not checked
        // here.
        if (videos != null) {
            collector.emit(Resource.Success(videos))
        } else {
            throw Throwable("Trailer not found")
        }
    }
}
