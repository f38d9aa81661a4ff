/*
 * Holds a title's TMDB, IMDb, Trakt and TVDB ids; any may be null.
 */
package com.domain.persistence.entities.embeded

import java.io.Serializable

data class Ids(
    var tmdbid: Long? = null,
    var imdbid: String? = null,
    var traktid: Long? = null,
    var tvdbid: Long? = null
) : Serializable
