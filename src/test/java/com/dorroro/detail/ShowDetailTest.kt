/*
 * Checks the show detail screen: its details and ratings, an overview that folds behind read more,
 * its watched and watchlist buttons, the episode list with a watched, watchlist and collected
 * button on each row, and the next-episode link that follows the last watched episode. Shows and
 * episodes open with entities that carry only ids and titles. State set in one step, such as
 * marking an episode watched in the list, is read back by opening the show again. The row helper
 * finds an episode's view holder by season and number, scrolling it into place first, so its
 * buttons can be clicked and read.
 */
package com.dorroro.detail

import adapters.EpisodeAdapter
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.dorroro.detail.ui.EpisodeListFragment
import com.dorroro.detail.ui.ShowDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.servers.Catalogue
import stubs.servers.str

class ShowDetailTest : DetailTest() {
    private fun openShow(id: Long, title: String) =
        open(R.id.showDetailFragment, "showEntity" to ShowEntity(ids = Ids(tmdbid = id), general = GeneralInfo(title, title)), "title" to title)
            as ShowDetailFragment

    /** The episode list as an episode card opens it (the card's episode under "episodeEntity"). */
    private fun openEpisodes(show: Long, season: Int, number: Int) = open(
        R.id.episodeListFragment,
        "episodeEntity" to EpisodeEntity(
            tmdbShowID = show, season = season, number = number, ids = Ids(tmdbid = show * 100 + season * 10 + number),
            general = GeneralInfo("", ""),
        ),
        "title" to "",
    ) as EpisodeListFragment

    /** The row of episode [season]x[number], once shown. */
    private fun EpisodeListFragment.row(season: Int, number: Int): EpisodeAdapter.EpisodeViewHolder {
        // Reading episodes fails until the fragment has set the list, so a successful runCatching
        // is the sign that the list has arrived.
        settle { runCatching { episodes }.isSuccess }
        // An episode that is not in the list gives -1, and no view holder ever appears for that
        // position.
        val index = episodes.indexOfFirst { it.season == season && it.number == number }
        // RecyclerView binds only rows near the visible area, so the row is scrolled to and waited
        // for before its holder is read.
        binding.episodeRecycler.scrollToPosition(index)
        settle { binding.episodeRecycler.findViewHolderForAdapterPosition(index) != null }
        return binding.episodeRecycler.findViewHolderForAdapterPosition(index) as EpisodeAdapter.EpisodeViewHolder
    }

    @Test
    fun showShowsItsDetailsRatingsPeopleAndEpisodes() {
        openShow(1401, "Harbor Lights")
        showsAll(
            "Every light hides a shore.", "45 mins", "Drama", "Mystery", "7.9", "(940)",
            "Ada Marlow", "Maggie Rowe", "Iris Calder", "Executive Producer", "Starfall Station",
        )
        // The count has to appear after the Trakt label in the screen's texts, so the TMDB count
        // already shown above it does not satisfy the check.
        settle { texts().let { "Trakt" in it && "(940)" in it.drop(it.indexOf("Trakt")) } }

        click(app.getString(R.string.detail_episodes))
        shown(R.id.episodeListFragment)
        // The list shows every season's header and episodes, formatted as S01 | E01.
        showsAll("Season 1", "Season 2", "S01 | E01", "Low Tide", "S02 | E01", "Ferry Day")
    }

    @Test
    fun aLongOverviewFromAHomeCardCollapsesBehindReadMore() {
        // a home card opens the screen with the show of TMDB's list, its overview in it
        val card = ShowEntity(ids = Ids(tmdbid = 1401), general = GeneralInfo("Harbor Lights", "Harbor Lights", Catalogue.show(1401)!!.str("overview")))
        // The card's overview is the catalogue's own overview for show 1401, the long text this
        // test folds.
        val overview = (open(R.id.showDetailFragment, "showEntity" to card, "title" to "Harbor Lights") as ShowDetailFragment).binding.layoutOverview
        // The read more toggle is waited for before its state is read.
        settle { overview.toggleView.isShown }
        // Folded, the body shows 3 lines and the toggle reads read more. One click sets
        // Int.MAX_VALUE lines with read less, and a second click folds it back to 3.
        assertEquals(app.getString(R.string.read_more) to 3, overview.toggleView.text.toString() to overview.bodyView.maxLines)
        overview.toggleView.performClick()
        assertEquals(app.getString(R.string.read_less) to Int.MAX_VALUE, overview.toggleView.text.toString() to overview.bodyView.maxLines)
        overview.toggleView.performClick()
        assertEquals(3, overview.bodyView.maxLines)
    }

    @Test
    fun watchedAndWatchlistButtonsChangeTheStoredShowAndTraktBothWays() {
        val screen = openShow(1405, "Cold Case Unit")
        showsAll("Nothing stays buried.")
        val b = screen.binding
        // Reads the stored user action of show 1405 again on every call, or null if it is absent.
        val stored = { db.showDao().findByIds(Ids(tmdbid = 1405))?.userAction }
        toggle({ b.iconWatched }, { b.iconWatched }, stored, { it.watched_at }) { inTrakt("sync/watched/shows", 1405, 2, 3) }
        toggle({ b.iconWatchlist }, { b.iconWatchlist }, stored, { it.watchlist_at }) { inTrakt("sync/watchlist/shows", 1405) }
    }

    @Test
    fun episodeButtonsChangeTheStoredEpisodeAndTraktBothWays() {
        // Opens the list as the card of episode 1x2 of show 1404 would. The helper builds its id
        // as 1404*100 + 1*10 + 2 = 140412, the id looked up below.
        val list = openEpisodes(1404, 1, 2)
        showsAll("Season 1", "Season 2", "Echo")
        val stored = { db.episodeDao().findByIds(Ids(tmdbid = 140412))?.userAction }
        // The row is looked up again inside each lambda rather than held, so every click and read
        // uses the holder that is currently bound to episode 1x2.
        toggle({ list.row(1, 2).watched }, { list.row(1, 2).watched }, stored, { it.watched_at }) {
            // Watched and collected are checked under the show paths with the show, season and
            // number; watchlist is checked under the episodes path with the episode's own id.
            inTrakt("sync/watched/shows", 1404, 1, 2)
        }
        toggle({ list.row(1, 2).watchlist }, { list.row(1, 2).watchlist }, stored, { it.watchlist_at }) {
            inTrakt("sync/watchlist/episodes", 140412)
        }
        toggle({ list.row(1, 2).collected }, { list.row(1, 2).collected }, stored, { it.collected_at }) {
            inTrakt("sync/collection/shows", 1404, 1, 2)
        }
    }

    @Test
    fun theEpisodeAfterTheLastWatchedOpensWithItsDetailsAndButtons() {
        // watched through the show's episode list
        openShow(1402, "The Iron Coast")
        showsAll("Deep water, deeper lies.")
        click(app.getString(R.string.detail_episodes))
        val list = shown(R.id.episodeListFragment) as EpisodeListFragment
        list.row(1, 1).watched.performClick()
        // A colour filter on the watched icon shows that the click took effect.
        settle { list.row(1, 1).watched.colorFilter != null }

        // Opening the show again after episode 1x1 is marked makes its next-episode link point to
        // 1x2.
        openShow(1402, "The Iron Coast")
        click("Next episode: S01xE02")
        val episode = shown(R.id.episodeDetailFragment) as com.dorroro.detail.ui.EpisodeDetailFragment
        showsAll("Ballast", "S01 | E02", "The Iron Coast", "Clara Voss", "(47)")
        val b = episode.binding
        val stored = { db.episodeDao().findByIds(Ids(tmdbid = 140212))?.userAction }
        // Here the menu button is clicked while the collected icon shows the state, unlike the
        // list, where one view does both.
        toggle({ b.menuButton }, { b.collectedIcon }, stored, { it.collected_at }) { inTrakt("sync/collection/shows", 1402, 1, 2) }

        click(app.getString(R.string.detail_videos))
        shown(R.id.videosFragment)
        // Back from the videos screen returns to the episode detail, whose show button then leads
        // to the show.
        activity.onBackPressedDispatcher.onBackPressed()
        click(app.getString(R.string.detail_show))
        shown(R.id.showDetailFragment)
        showsAll("The Iron Coast", "Deep water, deeper lies.")
    }

    @Test
    fun aShowWhoseFinaleIsWatchedHasNoNextEpisode() {
        val list = openEpisodes(1403, 2, 3)
        // Marks episode 2x3, the one whose watched state the test name calls the finale, watched
        // in the list.
        list.row(2, 3).watched.performClick()
        settle { list.row(2, 3).watched.colorFilter != null }

        val screen = openShow(1403, "Office Hours")
        showsAll("Class is in session. Barely.")
        // Waits until the loaded episode is number 3 and the view model is idle, so the hidden
        // next-episode link is a finished result rather than a load still in progress.
        settle { screen.viewModel.episodeData.value?.number == 3 }
        idle(screen.viewModel)
        assertFalse(screen.binding.nextEpisode.isShown)
    }
}
