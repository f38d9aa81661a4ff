/*
 * Refreshes a movie or show from TMDB and emits the refreshed entity, or the entity it was given
 * when nothing was loaded. execute requests the details with external ids and either release dates
 * or content ratings appended. It maps them through fromTmdbMovie or fromTmdbShow and adds the
 * certification. keepLocal then carries over the local state. recommendations and the companion
 * builders map TMDB list items into entities.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.persistence.entities.embeded.Rating
import com.uwetrottmann.tmdb2.entities.AppendToResponse
import com.uwetrottmann.tmdb2.entities.BaseMovie
import com.uwetrottmann.tmdb2.entities.BaseTvShow
import com.uwetrottmann.tmdb2.enumerations.AppendToResponseItem
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import media.MediaType
import network.TmdbClient
import resource.Resource
import resource.Success
import retrofit2.HttpException
import user.UserProfile

/**
 * Loads the full TMDB details of a movie or show (an episode is passed on as it is), keeping the
 * local row id, the user's actions and the ids that TMDB does not know.
 */
class LoadMedia @Inject constructor(
    private val tmdbClient: TmdbClient,
    private val profile: UserProfile
) : BaseInteractor<EntityBase, LoadMedia.Params>() {

    data class Params(val entity: EntityBase) : UseCaseParams

    override suspend fun execute(collector: FlowCollector<Resource<EntityBase>>, params: Params) {
        val entity = params.entity
        // A missing TMDB id leaves loaded null, so the entity is emitted unchanged and no request
        // is made.
        val tmdbId = entity.ids.tmdbid?.toInt()
        val loaded: EntityBase? = when (entity) {
            is MovieEntity -> tmdbId?.let { id ->
                tmdbClient.moviesService().summary(
                    id, profile.language, AppendToResponse(AppendToResponseItem.EXTERNAL_IDS, AppendToResponseItem.RELEASE_DATES)
                ).execute().let { if (it.isSuccessful) it.body() else throw HttpException(it) }?.let { movie ->
                    MovieEntity.fromTmdbMovie(movie).apply {
                        // US release entries are moved first; the sort is stable, so the others
                        // keep their order. The first non-blank certification across all entries
                        // then wins: a US entry that is only blank plus FR with "12" gives "12".
                        general.certification = movie.release_dates?.results
                            ?.sortedByDescending { it.iso_3166_1 == "US" }
                            ?.flatMap { it.release_dates.orEmpty() }
                            ?.firstOrNull { !it.certification.isNullOrBlank() }?.certification
                    }
                }
            }
            is ShowEntity -> tmdbId?.let { id ->
                tmdbClient.tvService().tv(
                    id, profile.language, AppendToResponse(AppendToResponseItem.EXTERNAL_IDS, AppendToResponseItem.CONTENT_RATINGS)
                ).execute().let { if (it.isSuccessful) it.body() else throw HttpException(it) }?.let { show ->
                    ShowEntity.fromTmdbShow(show).apply {
                        general.tagLine = show.tagline
                        // Shows follow the same rule: the US content rating if it is not blank,
                        // else the first non-blank rating from another country, else null.
                        general.certification = show.content_ratings?.results
                            ?.sortedByDescending { it.iso_3166_1 == "US" }
                            ?.firstOrNull { !it.rating.isNullOrBlank() }?.rating
                    }
                }
            }
            is EpisodeEntity -> null
        }
        // An HTTP error throws, but a successful response with no body falls back to the original
        // entity.
        collector.emit(Success(loaded?.also { keepLocal(entity, it) } ?: entity))
    }

    /** TMDB's recommendations for the movie or show [id], as entities; blocking. */
    fun recommendations(id: Int, type: MediaType?): List<EntityBase> = when (type) {
        // Only page 1 is read. A failed response has a null body in Retrofit, so it yields an
        // empty list rather than an error.
        MediaType.MOVIE -> tmdbClient.moviesService().recommendations(id, 1, profile.language).execute().body()?.results
            .orEmpty().map(::fromBaseMovie)
        // TV and SHOW are treated alike, and a null or other type gives an empty list.
        MediaType.TV, MediaType.SHOW -> tmdbClient.tvService().recommendations(id, 1, profile.language).execute().body()?.results
            .orEmpty().map(::fromBaseShow)
        else -> emptyList()
    }

    /**
     * Local state wins where TMDB has none. The row id and user actions come from the old entity,
     * as the same UserAction object rather than a copy, and the Trakt id always comes from it. The
     * IMDb and TVDB ids keep TMDB's value unless it is null. loadedApiTime records when the
     * refresh happened.
     */
    private fun keepLocal(from: EntityBase, into: EntityBase) {
        into._id = from._id
        into.userAction = from.userAction
        into.ids = into.ids.copy(
            imdbid = into.ids.imdbid ?: from.ids.imdbid,
            traktid = from.ids.traktid,
            tvdbid = into.ids.tvdbid ?: from.ids.tvdbid
        )
        into.loadedApiTime = System.currentTimeMillis()
    }

    companion object {
        /** A movie of a TMDB list. */
        fun fromBaseMovie(movie: BaseMovie) = MovieEntity(
            ids = Ids(tmdbid = movie.id?.toLong()),
            general = general(movie.title, movie.original_title, movie.overview, movie.release_date, movie.poster_path, movie.backdrop_path),
            rating = Rating(tmdbVotes = movie.vote_count, tmdbRating = movie.vote_average)
        )

        /** A show of a TMDB list. */
        fun fromBaseShow(show: BaseTvShow) = ShowEntity(
            ids = Ids(tmdbid = show.id?.toLong()),
            general = general(show.name, show.original_name, show.overview, show.first_air_date, show.poster_path, show.backdrop_path),
            rating = Rating(tmdbVotes = show.vote_count, tmdbRating = show.vote_average)
        )

        /**
         * A missing original title falls back to the title, and a missing title to the empty
         * string; title "Heat" with no original title gives "Heat" for both.
         */
        private fun general(title: String?, originalTitle: String?, overview: String?, date: Date?, poster: String?, backdrop: String?) =
            GeneralInfo(
                title = title ?: "",
                originalTitle = originalTitle ?: title ?: "",
                overview = overview,
                releaseDate = EntityBase.millis(date),
                poster = EntityBase.tmdbImage(poster),
                backdrop = EntityBase.tmdbImage(backdrop)
            )
    }
}
