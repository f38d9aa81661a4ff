/*
 * Loads detailed records for a mixed list of movies, shows and episodes and returns them sorted.
 * loadDetails starts one coroutine per input inside a channelFlow. Movies go through
 * fetchMovieDetails and shows through fetchShowDetails; each returns the input's freshOrNull
 * result when there is one, and otherwise builds a new entity from a TMDB request. The resulting
 * movies and shows are upserted into the database. Every result is sent into the flow, collected
 * into a list and ordered by EntityComparator, because the coroutines finish in any order.
 */
package com.domain.usecases.trakt

import com.domain.network.TvdbClient
import com.domain.network.TvdbEpisodeByIdService
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.AppPreferences
import com.uwetrottmann.tmdb2.entities.AppendToResponse
import com.uwetrottmann.tmdb2.enumerations.AppendToResponseItem
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.toCollection
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.TmdbClient
import session.SessionStore
import user.UserProfile

class LoadEntityDetailList @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val profile: UserProfile,
    private val tvdbClient: TvdbClient,
    private val database: MVDatabase,
    appPreferences: AppPreferences,
    sessionStore: SessionStore
) {

    /**
     * Orders entities in ascending order of the value sortKey gives for each, compared with
     * compareValues.
     */
    class EntityComparator : Comparator<EntityBase> {
        override fun compare(o1: EntityBase, o2: EntityBase): Int {
            val o1Time = sortKey(o1)
            val o2Time = sortKey(o2)
            return compareValues(o1Time, o2Time)
        }
    }


    /**
     * Because toCollection is a terminal call, this suspends until every launched coroutine has
     * finished, and it returns a sorted List rather than a Flow. The requests inside each launch
     * use synchronous Retrofit execute calls.
     */
    suspend fun loadDetails(listToLoad: List<EntityBase>) = channelFlow<EntityBase> {
        listToLoad.forEach { item ->
            launch {
                // Stays null for any subtype not matched below, and for movies or shows whose
                // fetch yields null; the send at the end then falls back to the input item.
                var entity: EntityBase? = null

                when (item) {
                    is MovieEntity -> {
                        entity = fetchMovieDetails(item)
                    }
                    is ShowEntity -> {
                        entity = fetchShowDetails(item)
                    }
                    is EpisodeEntity -> {
                        val freshEntity = item.freshOrNull()
                        // Episodes are passed through as the input object whether or not the
                        // requests below run, so they are never replaced or upserted.
                        entity = item
                        // Episodes are only requested when not fresh; the responses are not used
                        if (freshEntity == null) {
                            item.ids.tvdbid?.let { tvdbId ->
                                val communityService = tvdbClient.retrofit().create(
                                    TvdbEpisodeByIdService::class.java
                                )
                                val eps = communityService.episodeById(tvdbId.toInt(), profile.language).execute()
                                if (eps.isSuccessful) {
                                    eps.body()
                                }
                            }

                            // A show id of zero or less skips the query.
                            if (item.tvdbShowID > 0) {
                                val communityService = tvdbClient.episodeQueryService()
                                val eps = communityService.episodes(
                                    item.tvdbShowID,
                                    item.absoluteNumber,
                                    item.season,
                                    item.number,
                                    null,
                                    null,
                                    null,
                                    null,
                                    1,
                                    null
                                ).execute()
                                if (eps.isSuccessful) {
                                    eps.body()
                                }
                            }
                        }

                    }
                }

                // Only movie and show results are written; a null entity matches else, so a failed
                // fetch leaves the database untouched.
                when (entity) {
                    is MovieEntity -> {
                        database.movieDao().upsert(entity)
                    }
                    is ShowEntity -> {
                        database.showDao().upsert(entity)
                    }
                    else -> {}
                }

                // Sends one element per input: the fetched entity, or the original item when the
                // fetch gave null. A failed movie fetch therefore still keeps its item in the
                // result list.
                entity?.let { send(it) } ?: send(item)

            }
        }

    }.toCollection(ArrayList()).sortedWith(EntityComparator())


    fun fetchShowDetails(showEntity: ShowEntity): ShowEntity? {
        return showEntity.freshOrNull() ?: run {
            // Captured before the request and stored as loadedApiTime on the new entity.
            val time = System.currentTimeMillis()
            // Without a TMDB id no request is made and null is returned, so the caller keeps the
            // original show.
            if (showEntity.ids.tmdbid != null) {
                val tmdbTvResponse =
                    tmdbClient.tvService().tv(
                        showEntity.ids.tmdbid!!.toInt(),
                        profile.language,
                        AppendToResponse(AppendToResponseItem.EXTERNAL_IDS)
                    ).execute()

                // A failed response and an empty body both give null.
                val result = if (tmdbTvResponse.isSuccessful) {
                    tmdbTvResponse.body()?.let { tmdbShow ->
                        ShowEntity.fromTmdbShow(tmdbShow)
                            .apply {
                                // fromTmdbShow builds a new object, so runtime and userAction are
                                // carried over from the stored show rather than taken from the
                                // response.
                                this.general.runtime = showEntity.general.runtime
                                this.userAction = showEntity.userAction
                                this.loadedApiTime = time
                            }
                    }
                } else null
                result
            } else null
        }
    }

    fun fetchMovieDetails(movieEntity: MovieEntity): MovieEntity? {
        return movieEntity.freshOrNull() ?: run {
            val time = System.currentTimeMillis()
            // Requests external ids and release dates appended to the movie summary in one call.
            val tmdbMovieResponse =
                tmdbClient.moviesService()
                    .summary(
                        movieEntity.ids.tmdbid!!.toInt(),
                        profile.language,
                        AppendToResponse(
                            AppendToResponseItem.EXTERNAL_IDS,
                            AppendToResponseItem.RELEASE_DATES
                        )
                    )
                    .execute()

            val result = if (tmdbMovieResponse.isSuccessful) {
                tmdbMovieResponse.body()?.let { tmdbMovie ->
                    MovieEntity.fromTmdbMovie(tmdbMovie).apply {
                        // As with shows, the stored runtime and userAction overwrite the values on
                        // the entity built from the TMDB movie.
                        this.general.runtime = movieEntity.general.runtime
                        this.userAction = movieEntity.userAction
                        this.loadedApiTime = time
                    }
                }
            } else null
            result
        }
    }
}
