/*
 * Stores each home-screen or Browse list under a four-part key of source, type, sourceType and id,
 * so the same id under another source or type is a separate row. isChecked decides whether the
 * home screen shows it, and updateAt gives its position.
 */
package com.domain.persistence.entities

import androidx.room.Entity

/**
 * A list of titles that the home screen shows as a panel and Browse as a grid: a TMDB or Trakt list, a
 * genre, a search or one of the user's own lists.
 */
@Entity(primaryKeys = ["source", "type", "sourceType", "id"])
data class CategoryEntity(
    var source: Source,
    var type: Type,
    var id: Int,
    var sourceType: SourceType,
    var name: String,
    var url: String? = null,
    var isChecked: Boolean = true,
    var isCustomCat: Boolean? = false,
    var updateAt: Long = 0
) : ParcelableEntity() {

    /** Genre and plain lists of one kind can be sorted and filtered; mixed lists and searches cannot. */
    fun supportSortAndFilter(): Boolean =
        type != Type.MIX && (sourceType == SourceType.Genre || sourceType == SourceType.Generic)

    /**
     * i equals each constant's ordinal here. fromInt throws NoSuchElementException for a number
     * with no constant.
     */
    enum class Source(val i: Int) {
        TMDB(0), TRAKT(1), TVDB(2), IMDB(3), LOCAL(4);

        companion object {
            fun fromInt(i: Int): Source = values().first { it.i == i }
        }
    }

    /**
     * LaunchesDataTask reads these and SourceType by name with valueOf, so renaming a constant
     * breaks seeding.
     */
    enum class Type { Movie, Show, MIX, Episode }

    enum class SourceType { Genre, FeatureList, Generic, Search, MIXS, TMDB_OR_TRAKT, LOCAL, TMDB_GENRES }

    /** The user's own lists; the ordinal is the category id. */
    enum class Generic { UpNext, Watched, Collections, WatchList }
}
