/*
 * Holds one episode row together with a copy of its show's title, year and ids, so lists can show
 * and group episodes without a show table. The companion builds it from a TMDB episode plus its
 * ShowEntity, from a Trakt episode, or from an up-next row. toTraktSync turns it back into Trakt's
 * upload form, and freshOrNull tells callers whether the fetched details can be reused.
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
import com.uwetrottmann.tmdb2.entities.TvEpisode
import com.uwetrottmann.trakt5.entities.EpisodeIds
import com.uwetrottmann.trakt5.entities.SyncEpisode
import com.uwetrottmann.trakt5.entities.Episode as TraktEpisode

/**
 * An episode with the show it belongs to; its columns are those of [UpNextEpisodeEntity].
 */
@Entity
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) override var _id: Long = 0,
    @ColumnInfo(name = "season_id") var seasonId: Long = 0,
    @ColumnInfo(name = "series_tvdb_id") var tvdbShowID: Int = 0,
    @ColumnInfo(name = "series_title") var tvShowTitle: String = "",
    @ColumnInfo(name = "series_originalTitle") var tvShowOriginalTitle: String = "",
    @ColumnInfo(name = "series_release_year") var tvShowReleaseYear: Int? = null,
    @ColumnInfo(name = "series_tmdb_id") var tmdbShowID: Long? = null,
    @ColumnInfo(name = "episode_number") var number: Int = 0,
    @ColumnInfo(name = "episode_absolute_number") var absoluteNumber: Int? = null,
    @ColumnInfo(name = "episode_season_number") var season: Int = 0,
    @ColumnInfo(name = "episode_dvd_number") var dvdNumber: Double? = null,
    @ColumnInfo(name = "episode_directors") var directors: List<String>? = null,
    @ColumnInfo(name = "episode_writers") var writers: List<String>? = null,
    @ColumnInfo(name = "episode_stars") var stars: List<String>? = null,
    @ColumnInfo(name = "episode_firstairedms") var firstAiredMs: Long = 0,
    @ColumnInfo(name = "episode_lastedit") var lastEdit: Long = 0,
    @ColumnInfo(name = "episode_lastupdate") var lastUpdate: Long = 0,
    @Embedded override var ids: Ids = Ids(),
    @Embedded override var general: GeneralInfo,
    @Embedded var rating: Rating = Rating(),
    @Embedded override var userAction: UserAction = UserAction(),
    override var loadedApiTime: Long = 0,
    @ColumnInfo(defaultValue = "0") var hidden: Boolean = false
) : EntityBase() {

    // Returns this episode while its details are under a day old, and null otherwise. Rows built
    // by the companion keep loadedApiTime 0, so they return null until a caller sets it.
    fun freshOrNull(): EpisodeEntity? = takeIf { isFresh() }

    // Ids left null stay unset, so Trakt matches the episode on whichever ids are known. Season,
    // number and the watched and collected dates go along with them.
    fun toTraktSync(): SyncEpisode = SyncEpisode()
        .id(EpisodeIds().also {
            // Trakt's id fields are Int, hence the narrowing of the stored Long ids.
            it.tmdb = ids.tmdbid?.toInt()
            it.imdb = ids.imdbid
            it.trakt = ids.traktid?.toInt()
            it.tvdb = ids.tvdbid?.toInt()
        })
        .season(season)
        .number(number)
        .collectedAt(userAction.collected_at)
        .watchedAt(userAction.watched_at)

    companion object {
        // Show-level fields come from show, and a show without a TVDB id gives tvdbShowID 0.
        // Directors are the crew whose job is Director and writers those in the Writing
        // department; a missing crew or guest list leaves the field null. The episode keeps the
        // show's poster and uses its own still as backdrop, falling back to the show's.
        // releaseDate and firstAiredMs hold the same millis.
        fun fromTmdb(show: ShowEntity, episode: TvEpisode) = EpisodeEntity(
            tvdbShowID = show.ids.tvdbid?.toInt() ?: 0,
            tvShowTitle = show.general.title,
            tvShowOriginalTitle = show.general.originalTitle,
            tvShowReleaseYear = show.general.year,
            tmdbShowID = show.ids.tmdbid,
            number = episode.episode_number ?: 0,
            season = episode.season_number ?: 0,
            directors = episode.crew?.filter { it.job == "Director" }?.mapNotNull { it.name },
            writers = episode.crew?.filter { it.department == "Writing" }?.mapNotNull { it.name },
            stars = episode.guest_stars?.mapNotNull { it.name },
            firstAiredMs = millis(episode.air_date),
            ids = Ids(
                tmdbid = episode.id?.toLong(),
                imdbid = episode.external_ids?.imdb_id,
                tvdbid = episode.external_ids?.tvdb_id?.toLong()
            ),
            general = GeneralInfo(
                title = episode.name ?: "",
                originalTitle = episode.name ?: "",
                overview = episode.overview,
                releaseDate = millis(episode.air_date),
                poster = show.general.poster,
                backdrop = tmdbImage(episode.still_path) ?: show.general.backdrop
            ),
            rating = Rating(tmdbVotes = episode.vote_count, tmdbRating = episode.vote_average)
        )

        // Fills only episode-level data. The show columns keep their defaults (empty titles,
        // tvdbShowID 0, tmdbShowID null), so findEpisode and getLastWatchedShows cannot place this
        // episode under its show until they are set. No poster or backdrop is set.
        fun fromTraktFeatureList(episode: TraktEpisode) = EpisodeEntity(
            number = episode.number ?: 0,
            absoluteNumber = episode.number_abs,
            season = episode.season ?: 0,
            firstAiredMs = millis(episode.first_aired),
            ids = Ids(
                tmdbid = episode.ids?.tmdb?.toLong(),
                imdbid = episode.ids?.imdb,
                traktid = episode.ids?.trakt?.toLong(),
                tvdbid = episode.ids?.tvdb?.toLong()
            ),
            general = GeneralInfo(
                title = episode.title ?: "",
                originalTitle = episode.title ?: "",
                overview = episode.overview,
                releaseDate = millis(episode.first_aired),
                runtime = episode.runtime?.toLong()
            ),
            rating = Rating(traktVotes = episode.votes, traktRating = episode.rating)
        )

        // The arguments are positional and must follow EpisodeEntity's constructor order. _id 0
        // lets Room give the new episode its own row, and loadedApiTime 0 marks its details as not
        // fresh.
        fun fromUpNextEpisodeEntity(upNext: UpNextEpisodeEntity) = with(upNext) {
            EpisodeEntity(
                0, seasonId, tvdbShowID, tvShowTitle, tvShowOriginalTitle, tvShowReleaseYear, tmdbShowID,
                number, absoluteNumber, season, dvdNumber, directors, writers, stars, firstAiredMs, lastEdit,
                lastUpdate, ids.copy(), general.copy(), rating.copy(), userAction.copy(), 0, hidden
            )
        }
    }
}
