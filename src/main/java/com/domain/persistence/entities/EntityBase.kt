/*
 * The shared base of the movie, show and episode entities, holding their ids, general info, user
 * actions and the time their details were fetched. Its helpers turn API dates into epoch millis
 * and image paths into full addresses.
 */
package com.domain.persistence.entities

import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.persistence.entities.embeded.UserAction

/**
 * A movie, a show or an episode: what the lists, the detail screens and the sync jobs hand around.
 */
sealed class EntityBase : ParcelableEntity() {
    abstract var _id: Long
    abstract var ids: Ids
    abstract var general: GeneralInfo
    abstract var userAction: UserAction
    abstract var loadedApiTime: Long

    fun entityIds(): Ids? = ids

    /** True while the details were loaded less than a day ago; each kind's freshOrNull() asks it. */
    protected fun isFresh(): Boolean = System.currentTimeMillis() - loadedApiTime < FRESH_MILLIS

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, so a loadedApiTime of 0 is never fresh.
         */
        const val FRESH_MILLIS = 24 * 60 * 60 * 1000L

        /** Base address of TMDB's images; a setting so that runs can point it at a stand-in. */
        val tmdbImageUrl: String
            get() = System.getProperty("tmdb.image.url", "https://image.tmdb.org/t/p/w780")

        /**
         * Appends the path as it is, so "/abc.jpg" gives the base followed by "/abc.jpg"; a null
         * path gives null.
         */
        fun tmdbImage(path: String?): String? = path?.let { tmdbImageUrl + it }

        fun millis(date: java.util.Date?): Long = date?.time ?: 0

        /**
         * A date counts from midnight UTC, and every millis overload maps null to 0.
         */
        fun millis(date: org.threeten.bp.LocalDate?): Long =
            date?.atStartOfDay(org.threeten.bp.ZoneOffset.UTC)?.toInstant()?.toEpochMilli() ?: 0

        fun millis(date: org.threeten.bp.OffsetDateTime?): Long = date?.toInstant()?.toEpochMilli() ?: 0
    }
}
