/*
 * Defines the Room row for a show's next episode to watch and builds one from an EpisodeEntity.
 * The show and episode fields are stored flat under series_ and episode_ column names. Ids,
 * GeneralInfo, Rating and UserAction are embedded, so their fields become columns of the same
 * table. Only general has no default, so every caller must supply a GeneralInfo.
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

/**
 * The next episode to watch of a show; the table is the one that the 3 to 4 migration creates.
 */
@Entity
data class UpNextEpisodeEntity(
    @PrimaryKey(autoGenerate = true) var _id: Long = 0,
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
    @Embedded var ids: Ids = Ids(),
    @Embedded var general: GeneralInfo,
    @Embedded var rating: Rating = Rating(),
    @Embedded var userAction: UserAction = UserAction(),
    @ColumnInfo(defaultValue = "0") var hidden: Boolean = false
) {
    companion object {
        /**
         * Copies an episode into a new up-next row. The id is passed as 0, so Room's autoGenerate
         * gives the row a fresh key instead of the episode's own. The embedded objects go through
         * data-class copy, so reassigning their fields on one row does not change the other. That
         * copy is shallow, so the directors, writers and stars lists and the UserAction dates stay
         * shared.
         */
        fun fromEpisodeEntity(episode: EpisodeEntity) = with(episode) {
            // Arguments are positional, so this call must follow the constructor's parameter
            // order. Reordering the class's fields without updating it would put values in the
            // wrong columns or fail to compile.
            UpNextEpisodeEntity(
                0, seasonId, tvdbShowID, tvShowTitle, tvShowOriginalTitle, tvShowReleaseYear, tmdbShowID,
                number, absoluteNumber, season, dvdNumber, directors, writers, stars, firstAiredMs, lastEdit,
                lastUpdate, ids.copy(), general.copy(), rating.copy(), userAction.copy(), hidden
            )
        }
    }
}
