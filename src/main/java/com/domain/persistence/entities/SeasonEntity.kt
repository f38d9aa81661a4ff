/*
 * Stores one season with watched and watchlist flags and embedded general info, built from TMDB's
 * TvSeason.
 */
package com.domain.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.domain.persistence.entities.embeded.GeneralInfo
import com.uwetrottmann.tmdb2.entities.TvSeason

/**
 * Extends ParcelableEntity, not EntityBase, so a season has no external ids or fetch time.
 */
@Entity
data class SeasonEntity(
    @PrimaryKey(autoGenerate = true) var _id: Long = 0,
    var number: Int,
    var watched: Boolean = false,
    var inWatchlist: Boolean = false,
    @Embedded var generalInfo: GeneralInfo,
    @ColumnInfo(defaultValue = "0") var hidden: Boolean = false
) : ParcelableEntity() {
    companion object {
        /**
         * A missing season number becomes 0 and a missing name gives empty titles. air_date
         * becomes millis at UTC midnight, or 0 when absent, and the poster becomes a full TMDB
         * image address.
         */
        fun fromTvSeason(season: TvSeason) = SeasonEntity(
            number = season.season_number ?: 0,
            generalInfo = GeneralInfo(
                title = season.name ?: "",
                originalTitle = season.name ?: "",
                overview = season.overview,
                releaseDate = EntityBase.millis(season.air_date),
                poster = EntityBase.tmdbImage(season.poster_path)
            )
        )
    }
}
