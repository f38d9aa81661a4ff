/*
 * Checks the entity conversions: TMDB and Trakt library objects into MovieEntity, ShowEntity and
 * EpisodeEntity and back to Trakt sync items, the up-next round trip, the freshness rule, quality
 * parsing, the database Converters, and Parcelable transport inside a Bundle.
 */
package com.domain.persistence.entities

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import com.domain.persistence.Converters
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.uwetrottmann.tmdb2.entities.Genre
import com.uwetrottmann.tmdb2.entities.Movie
import com.uwetrottmann.tmdb2.entities.TvEpisode
import com.uwetrottmann.trakt5.entities.Show
import com.uwetrottmann.trakt5.entities.ShowIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EntityConvertersTest {

    @Test
    fun tmdbAndTraktItemsBecomeEntitiesAndGoBackToTraktSync() {
        val movie = MovieEntity.fromTmdbMovie(Movie().apply {
            id = 603; title = "The Matrix"; imdb_id = "tt0133093"; poster_path = "/p.jpg"
            release_date = java.util.Date(922838400000L); genres = listOf(Genre().apply { name = "Action" })
        })
        assertEquals(603L, movie.ids.tmdbid)
        // The year is derived from release_date, and genres keep only their names.
        assertEquals(1999, movie.general.year)
        assertEquals(listOf("Action"), movie.general.genres)
        // Only the ending of the poster is fixed by the test, so something may be put in front of
        // the TMDB path.
        assertTrue(movie.general.poster!!.endsWith("/p.jpg"))
        assertEquals("tt0133093", movie.toTraktSync().ids!!.imdb)

        val show = ShowEntity.fromTraktShow(Show().apply { title = "Dark"; ids = ShowIds().apply { trakt = 7; tvdb = 334824 } })
        assertEquals(7L to 334824L, show.ids.traktid to show.ids.tvdbid)
        assertEquals(334824, show.toTraktSync().ids!!.tvdb)

        // The episode takes its title for display from the show passed in, so displayTitle gives
        // "Dark" though the TMDB episode is named "Secrets".
        val episode = EpisodeEntity.fromTmdb(show, TvEpisode().apply { name = "Secrets"; season_number = 1; episode_number = 1 })
        assertEquals("Dark", app.ui.ViewHelpers.displayTitle(episode))
        episode.userAction.watched_at = OffsetDateTime.now()
        val sync = episode.toTraktSync()
        assertEquals(1 to 1, sync.season to sync.number)
        assertEquals(episode.userAction.watched_at, sync.watched_at)

        val back = EpisodeEntity.fromUpNextEpisodeEntity(UpNextEpisodeEntity.fromEpisodeEntity(episode))
        // Going through UpNextEpisodeEntity and back keeps every field except _id, which returns
        // as 0.
        assertEquals(episode.copy(_id = 0), back)
    }

    @Test
    fun freshnessQualityAndStoredFormsFollowTheirRules() {
        val movie = MovieEntity(general = GeneralInfo("A", "A"))
        // A new entity has no load time, so freshOrNull gives null; once stamped with the current
        // time it returns the same instance.
        assertNull(movie.freshOrNull())
        movie.loadedApiTime = System.currentTimeMillis()
        assertSame(movie, movie.freshOrNull())

        assertEquals(listOf(Quality.UHD, Quality.FHD, Quality.HD, Quality.SD, Quality.CAM, Quality.UNKNOWN),
            listOf("4K", "1080p", "HD", "480p", "HDCAM".drop(2), "?").map(Quality::convert))

        val converters = Converters()
        val early = OffsetDateTime.of(2024, 1, 1, 23, 0, 0, 0, ZoneOffset.ofHours(-5))
        val late = OffsetDateTime.of(2024, 1, 2, 1, 0, 0, 0, ZoneOffset.ofHours(2))
        // Stored forms order by instant, not wall clock: in UTC early falls at 04:00 of the next
        // day and late at 23:00 of the day before, so early is five hours later and compares
        // greater.
        assertTrue(converters.fromDate(early)!! > converters.fromDate(late)!!)
        // The round trip keeps the instant; only the offset may differ, hence toInstant on both
        // sides.
        assertEquals(early.toInstant(), converters.toDate(converters.fromDate(early))!!.toInstant())
        // An element holding a comma survives the round trip, so the stored form is not a plain
        // comma split.
        assertEquals(listOf("x", "y,z"), converters.toList(converters.fromList(listOf("x", "y,z"))))
    }

    @Test
    fun entitiesTravelInBundles() {
        val show = ShowEntity(ids = Ids(tmdbid = 1), general = GeneralInfo("B", "B"))
        val bundle = Bundle().apply { putParcelable("showEntity", show) }
        val parcel = Parcel.obtain()
        // Writing the Bundle to a Parcel and reading from position 0 forces real parcelling
        // instead of keeping the object in memory.
        bundle.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The class loader must be set before getParcelable so the entity class can be found while
        // unparcelling.
        val read = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }
        assertEquals(show, read.getParcelable("showEntity", EntityBase::class.java))
        parcel.recycle()
    }
}
