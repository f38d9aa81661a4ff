/*
 * Stores a show row built from a TMDB list item, full TMDB details or a Trakt show, and turns it
 * back into Trakt's sync form. TMDB supplies images and TMDB ratings, and Trakt supplies its id,
 * certification and ratings. Episodes copy the show's title, ids, poster and backdrop from this
 * entity when they are built from TMDB.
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
import com.uwetrottmann.tmdb2.entities.BaseTvShow
import com.uwetrottmann.tmdb2.entities.TvShow
import com.uwetrottmann.trakt5.entities.ShowIds
import com.uwetrottmann.trakt5.entities.SyncShow
import com.uwetrottmann.trakt5.entities.Show as TraktShow

/**
 * Inherits isFresh and the id, info and user-action fields from EntityBase.
 */
@Entity
data class ShowEntity(
    @PrimaryKey(autoGenerate = true) override var _id: Long = 0,
    @Embedded override var ids: Ids = Ids(),
    @Embedded override var general: GeneralInfo,
    @Embedded var rating: Rating = Rating(),
    @Embedded override var userAction: UserAction = UserAction(),
    override var loadedApiTime: Long = 0,
    @ColumnInfo(defaultValue = "0") var hidden: Boolean = false
) : EntityBase() {

    /**
     * Returns this show while its details are under a day old, and null otherwise so callers fetch
     * it again.
     */
    fun freshOrNull(): ShowEntity? = takeIf { isFresh() }

    /**
     * Sends all four ids with the collected and watched dates. Unset ids stay null, and Trakt
     * matches on any that are set.
     */
    fun toTraktSync(): SyncShow = SyncShow()
        .id(ShowIds().also {
            // Trakt's id fields are Int, hence the narrowing of the stored Long ids.
            it.tmdb = ids.tmdbid?.toInt()
            it.imdb = ids.imdbid
            it.trakt = ids.traktid?.toInt()
            it.tvdb = ids.tvdbid?.toInt()
        })
        .collectedAt(userAction.collected_at)
        .watchedAt(userAction.watched_at)

    /**
     * The IMDb and TVDB ids come only from a TvShow's external_ids, so a list item carries the
     * TMDB id alone. runtime takes the first entry of episode_run_time, and originalTitle falls
     * back to name, then to empty text.
     */
    companion object {
        /** A show of a TMDB list (a BaseTvShow) or its full details (a TvShow). */
        fun fromTmdbShow(show: BaseTvShow) = ShowEntity(
            ids = Ids(
                tmdbid = show.id?.toLong(),
                imdbid = (show as? TvShow)?.external_ids?.imdb_id,
                tvdbid = (show as? TvShow)?.external_ids?.tvdb_id?.toLong()
            ),
            general = GeneralInfo(
                title = show.name ?: "",
                originalTitle = show.original_name ?: show.name ?: "",
                overview = show.overview,
                releaseDate = millis(show.first_air_date),
                poster = tmdbImage(show.poster_path),
                backdrop = tmdbImage(show.backdrop_path),
                runtime = (show as? TvShow)?.episode_run_time?.firstOrNull()?.toLong(),
                genres = GenreNameConverter.toGenreNames(show.genre_ids, (show as? TvShow)?.genres)
            ),
            rating = Rating(tmdbVotes = show.vote_count, tmdbRating = show.vote_average)
        )

        // Trakt gives no image paths, so poster and backdrop stay unset and originalTitle repeats
        // the title. Each id is filled only when Trakt knows it.
        fun fromTraktShow(show: TraktShow) = ShowEntity(
            ids = Ids(
                tmdbid = show.ids?.tmdb?.toLong(),
                imdbid = show.ids?.imdb,
                traktid = show.ids?.trakt?.toLong(),
                tvdbid = show.ids?.tvdb?.toLong()
            ),
            general = GeneralInfo(
                title = show.title ?: "",
                originalTitle = show.title ?: "",
                overview = show.overview,
                releaseDate = millis(show.first_aired),
                runtime = show.runtime?.toLong(),
                genres = show.genres,
                certification = show.certification
            ),
            rating = Rating(traktVotes = show.votes, traktRating = show.rating)
        )
    }
}
