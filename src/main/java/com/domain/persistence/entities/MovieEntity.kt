/*
 * Stores a movie row built from a TMDB list item, full TMDB details or a Trakt movie, and turns it
 * back into Trakt's sync form. TMDB supplies image addresses and TMDB ratings. Trakt supplies its
 * id, certification and ratings. A row holds only what its source knew, so the fields the other
 * source fills stay at their defaults.
 */
package com.domain.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.persistence.entities.embeded.Rating
import com.domain.persistence.entities.embeded.UserAction
import app.genres.GenreNameConverter
import com.uwetrottmann.tmdb2.entities.BaseMovie
import com.uwetrottmann.trakt5.entities.MovieIds
import com.uwetrottmann.trakt5.entities.SyncMovie
import com.uwetrottmann.tmdb2.entities.Movie as TmdbMovie
import com.uwetrottmann.trakt5.entities.Movie as TraktMovie

/**
 * Inherits isFresh and the id, info and user-action fields from EntityBase.
 */
@Entity
data class MovieEntity(
    @PrimaryKey(autoGenerate = true) override var _id: Long = 0,
    @Embedded override var ids: Ids = Ids(),
    @Embedded override var general: GeneralInfo,
    @Embedded var rating: Rating = Rating(),
    @Embedded override var userAction: UserAction = UserAction(),
    override var loadedApiTime: Long = 0,
    @ColumnInfo(defaultValue = "0") var hidden: Boolean = false
) : EntityBase() {

    /**
     * Returns this movie while its details are under a day old, and null otherwise so callers
     * fetch it again.
     */
    fun freshOrNull(): MovieEntity? = takeIf { isFresh() }

    /**
     * Sends the TMDB, IMDb and Trakt ids with the collected and watched dates. Unset ids stay
     * null, and Trakt matches on any that are set.
     */
    fun toTraktSync(): SyncMovie = SyncMovie()
        .id(MovieIds().also {
            // Trakt's id fields are Int, hence the narrowing of the stored Long ids.
            it.tmdb = ids.tmdbid?.toInt()
            it.imdb = ids.imdbid
            it.trakt = ids.traktid?.toInt()
        })
        .collectedAt(userAction.collected_at)
        .watchedAt(userAction.watched_at)

    /**
     * For a list item, the fields only the full Movie has (IMDb id, tagline, runtime) stay null.
     * originalTitle falls back to the title, then to empty text, and genres get both the list's
     * genre_ids and the details' genres.
     */
    companion object {
        /** A movie of a TMDB list (a BaseMovie) or its full details (a Movie). */
        fun fromTmdbMovie(movie: BaseMovie) = MovieEntity(
            ids = Ids(tmdbid = movie.id?.toLong(), imdbid = (movie as? TmdbMovie)?.imdb_id),
            general = GeneralInfo(
                title = movie.title ?: "",
                originalTitle = movie.original_title ?: movie.title ?: "",
                overview = movie.overview,
                releaseDate = millis(movie.release_date),
                poster = tmdbImage(movie.poster_path),
                backdrop = tmdbImage(movie.backdrop_path),
                tagLine = (movie as? TmdbMovie)?.tagline,
                runtime = (movie as? TmdbMovie)?.runtime?.toLong(),
                genres = GenreNameConverter.toGenreNames(movie.genre_ids, movie.genres)
            ),
            rating = Rating(tmdbVotes = movie.vote_count, tmdbRating = movie.vote_average)
        )

        // Trakt gives no image paths, so poster and backdrop stay unset and originalTitle repeats
        // the title. tmdbid is filled only when Trakt knows it.
        fun fromTraktMovie(movie: TraktMovie) = MovieEntity(
            ids = Ids(
                tmdbid = movie.ids?.tmdb?.toLong(),
                imdbid = movie.ids?.imdb,
                traktid = movie.ids?.trakt?.toLong()
            ),
            general = GeneralInfo(
                title = movie.title ?: "",
                originalTitle = movie.title ?: "",
                overview = movie.overview,
                releaseDate = millis(movie.released),
                tagLine = movie.tagline,
                runtime = movie.runtime?.toLong(),
                genres = movie.genres,
                certification = movie.certification
            ),
            rating = Rating(traktVotes = movie.votes, traktRating = movie.rating)
        )
    }
}
