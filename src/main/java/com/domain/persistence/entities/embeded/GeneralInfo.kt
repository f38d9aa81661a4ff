/*
 * Holds the descriptive fields of a movie, show or episode, and derives its release date and year
 * from releaseDate in epoch milliseconds.
 */
package com.domain.persistence.entities.embeded

import java.io.Serializable

data class GeneralInfo(
    var title: String,
    var originalTitle: String,
    var overview: String? = null,
    var releaseDate: Long = 0,
    var poster: String? = null,
    var backdrop: String? = null,
    var tagLine: String? = null,
    var logo: String? = null,
    var runtime: Long? = null,
    var genres: List<String>? = null,
    var certification: String? = null
) : Serializable {
    /** The release date as yyyy-MM-dd, or null when it is not known. */
    val release: String?
        get() = if (releaseDate > 0) DATE_FORMAT.format(releaseDate) else null

    /** The release year, or null when it is not known. */
    val year: Int?
        get() = release?.substring(0, 4)?.toInt()

    private companion object {
        // Formats in UTC, so a date held as midnight UTC keeps its calendar day on any device. For
        // example, 86400000 gives 1970-01-02 and year 1970, while 0 or less gives null for both.
        val DATE_FORMAT = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
    }
}
