/*
 * Exercises the app's database singleton end to end: it waits for the background category seeding,
 * then stores and updates movies, shows, episodes and up-next rows and reads them back through the
 * DAOs, the LoadLocalEpisode use case, LocalSource's category pages and LocalEntityLoader. All
 * steps run in order in one test on one instance, because later steps read rows written earlier.
 */
package com.domain.persistence

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.UpNextEpisodeEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.usecases.local.LocalEntityLoader
import com.domain.usecases.local.LocalSource
import com.domain.usecases.LoadLocalEpisode
import dates.DateUtils
import kotlinx.coroutines.flow.toList
import resource.Resource
import resource.Success
import media.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MVDatabaseTest {

    /**
     * Runs the block on the IO dispatcher and blocks the test thread until it returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun newDatabaseIsSeededAndKeepsMoviesShowsEpisodesAndCategories() = io {
        val db = MVDatabase.getInstance(ApplicationProvider.getApplicationContext())

        // seeding runs in the background after the file is created
        var tmdb = emptyList<CategoryEntity>()
        // Polls up to 100 times at 50 ms, about five seconds, and stops sleeping once rows appear;
        // the assertion below fails if seeding takes longer.
        repeat(100) { if (tmdb.isEmpty()) { tmdb = db.categoryDao().getAllCategoriesNotNone(CategoryEntity.Source.TMDB); Thread.sleep(50) } }
        assertTrue(tmdb.isNotEmpty())
        assertTrue(tmdb.all { it.source == CategoryEntity.Source.TMDB })
        val home = db.categoryDao().observeAll().first()
        // On a fresh database every category the home screen observes is checked.
        assertTrue(home.isNotEmpty() && home.all { it.isChecked })
        // distinct() collapses the sources to one entry, so this equals LOCAL alone only if at
        // least one row exists and all are LOCAL.
        assertEquals(listOf(CategoryEntity.Source.LOCAL), db.categoryDao().getBySource(CategoryEntity.Source.LOCAL).first().map { it.source }.distinct())

        val movieId = db.movieDao().insert(MovieEntity(ids = Ids(tmdbid = 603, imdbid = "tt0133093"), general = GeneralInfo("The Matrix", "The Matrix")))
        // The row inserted with both ids is found by its imdb id alone, and later by its TMDB id
        // alone; an unknown TMDB id gives null.
        val movie = db.movieDao().findByIds(Ids(imdbid = "tt0133093"))!!
        assertEquals(movieId, movie._id)
        movie.userAction.watchlist_at = DateUtils.now()
        // update returns the number of rows changed, 1 here because the row's _id exists.
        assertEquals(1, db.movieDao().update(movie))
        assertNotNull(db.movieDao().findByIds(Ids(tmdbid = 603))!!.userAction.watchlist_at)
        assertNull(db.movieDao().findByIds(Ids(tmdbid = 604)))

        db.showDao().insert(ShowEntity(ids = Ids(tmdbid = 1396, tvdbid = 81189), general = GeneralInfo("Breaking Bad", "Breaking Bad")))
        assertEquals("Breaking Bad", db.showDao().findByIds(Ids(tvdbid = 81189))!!.general.title)

        val episode = EpisodeEntity(tvShowTitle = "Breaking Bad", tmdbShowID = 1396, tvdbShowID = 81189, season = 1, number = 2,
            stars = listOf("A", "B"), ids = Ids(tmdbid = 62086), general = GeneralInfo("Cat's in the Bag...", "Cat's in the Bag..."))
        episode.userAction.watched_at = DateUtils.now()
        db.episodeDao().insert(episode)
        val stored = db.episodeDao().findEpisode(81189, null)!!
        assertEquals(listOf("A", "B"), stored.stars)
        // Compared as instants, so only the moment must survive storage, not the offset.
        assertEquals(episode.userAction.watched_at!!.toInstant(), stored.userAction.watched_at!!.toInstant())
        val last = db.episodeDao().getLastWatchedShows(5).single()
        // The single watched episode yields TMDB show id 1396 with season 1 and episode 2.
        assertEquals(1396L to (1 to 2), last.tmdbShowID to (last.lastSeason to last.lastEpisode))

        db.upNextDao().insert(UpNextEpisodeEntity.fromEpisodeEntity(stored))
        assertEquals("Cat's in the Bag...", db.upNextDao().getUpNextEpisodes().first()!!.single().general.title)

        // a use case emits its result between the loading marks
        val loaded = LoadLocalEpisode(db)(LoadLocalEpisode.Params(db.showDao().findByIds(Ids(tmdbid = 1396))!!)).toList()
        assertEquals(listOf(Resource.Loading.Started, Resource.Loading.Finished), listOf(loaded.first(), loaded.last()))
        assertEquals(stored._id, ((loaded[1] as Success<*>).data as EpisodeEntity)._id)

        // the user's lists as category pages, and stored copies by ids
        val local = LocalSource(db)
        // Builds a LOCAL generic category whose id is the Generic's ordinal, so the user list is
        // picked by that ordinal.
        fun list(generic: CategoryEntity.Generic, type: CategoryEntity.Type, page: Int = 1) =
            io { local.fetch(CategoryEntity(CategoryEntity.Source.LOCAL, type, generic.ordinal, CategoryEntity.SourceType.Generic, ""), page) }
        // WatchList holds only the movie given a watchlist date and Watched only the watched
        // episode; Watched for movies is empty, and page 2 of WatchList is empty because the one
        // item fits on page 1.
        assertEquals(listOf(movie._id), list(CategoryEntity.Generic.WatchList, CategoryEntity.Type.MIX).map { it._id })
        assertEquals(listOf(stored._id), list(CategoryEntity.Generic.Watched, CategoryEntity.Type.MIX).map { it._id })
        assertEquals(emptyList<Long>(), list(CategoryEntity.Generic.Watched, CategoryEntity.Type.Movie).map { it._id })
        assertEquals(emptyList<Long>(), list(CategoryEntity.Generic.WatchList, CategoryEntity.Type.Movie, page = 2).map { it._id })
        // UpNext for episodes returns the up-next row inserted above, episode number 2.
        assertEquals(listOf(2), list(CategoryEntity.Generic.UpNext, CategoryEntity.Type.Episode).map { (it as EpisodeEntity).number })
        // The same TMDB id finds the episode only when the media type is EPISODE; asking for a
        // MOVIE gives null.
        assertEquals(stored._id, LocalEntityLoader(db)(LocalEntityLoader.Request(Ids(tmdbid = 62086), MediaType.EPISODE, null, null)).first()!!._id)
        assertNull(LocalEntityLoader(db)(LocalEntityLoader.Request(Ids(tmdbid = 62086), MediaType.MOVIE, null, null)).first())
    }
}
