/*
 * Holds vote counts and average ratings per source plus the user's own; every field is nullable,
 * and null means the value is not known.
 */
package com.domain.persistence.entities.embeded

import java.io.Serializable

data class Rating(
    var tmdbVotes: Int? = null,
    var imdbVotes: Int? = null,
    var traktVotes: Int? = null,
    var tvdbVotes: Int? = null,
    var userVotes: Int? = null,
    var tmdbRating: Double? = null,
    var imdbRating: Double? = null,
    var traktRating: Double? = null,
    var tvdbRating: Double? = null,
    var userRating: Double? = null
) : Serializable
