/*
 * Checks the home screen's panels. Signed in, they fill from TMDB, a Trakt list, the local watch
 * history and the user's Trakt stats. Signed out, they show a Trakt invitation and leave a refused
 * list empty. Categories and episodes are written to the database before start, so they exist when
 * the screen builds its panels, and each test deletes its category at the end. panel scrolls the
 * home recycler position by position, matches a panel by its first text (its title), and waits
 * until that panel's texts contain what is expected.
 */
package com.dorroro.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.persistence.entities.embeded.UserAction
import com.dorroro.home.ui.browse.BrowseFragment
import com.dorroro.home.ui.home.HomeFragment
import dates.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeFragmentTest : HomeScreens() {

    /** Scrolls the home list until the panel titled [title] shows, then returns its texts once they hold [expected]. */
    private fun HomeFragment.panel(title: String, vararg expected: String): List<String> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only positions near the visible area have views, so each one is scrolled to and its view
        // waited for before its texts are read.
        fun at(position: Int): List<String> {
            list.scrollToPosition(position)
            var view: View? = null
            settle { view = list.layoutManager!!.findViewByPosition(position); view != null }
            return texts(view!!)
        }
        var shown = emptyList<String>()
        settle {
            // Tries each position in order until one whose first text is the title is found. If
            // none matches yet the condition is false and is tried again, which also covers panels
            // that are added later.
            val index = (0 until list.adapter!!.itemCount).firstOrNull { at(it).firstOrNull() == title } ?: return@settle false
            shown = at(index)
            shown.containsAll(expected.toList())
        }
        return shown
    }

    /**
     * Takes only attached children, so it relies on an earlier panel call having scrolled the
     * title into view.
     */
    private fun HomeFragment.shownPanel(title: String): View = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).firstOrNull() == title } }

    @Test
    fun panelsFillFromTmdbTraktAndLocalListsAndOpenBrowse() {
        val weekend = CategoryEntity(CategoryEntity.Source.TRAKT, CategoryEntity.Type.MIX, 5001, CategoryEntity.SourceType.TMDB_OR_TRAKT, "Weekend Picks")
        // The category and the watched episode are written before start, so the home screen finds
        // them when it builds its panels.
        io {
            db.categoryDao().insert(weekend)
            db.episodeDao().insert(
                EpisodeEntity(tmdbShowID = 1403, season = 1, number = 1, ids = Ids(tmdbid = 140311), general = GeneralInfo("Enrollment", "Enrollment"),
                    userAction = UserAction(watched_at = DateUtils.now()))
            )
        }
        val activity = start(TOKEN)
        val home = screen(activity) as HomeFragment

        // Index 1 is the first card, because index 0 of a panel's texts is its title.
        assertEquals("Orbit of Ash", home.panel("Popular Movies", "Orbit of Ash")[1])
        home.panel("Top Rated Shows", "Starfall Station", "Harbor Lights")
        // a Trakt list, its titles as TMDB tells them
        home.panel("Weekend Picks", "The Glass Harbor", "The Quiet Cartographer", "Harbor Lights", "Paper Lanterns", "Sounding")
        // the Up Next worker finds the episode after the last one watched
        home.panel("Up Next", "Office Hours")
        // the signed-in user's stats from Trakt
        assertTrue(home.panel("Trakt stats")[1].contains("movies"))

        // a panel's title opens its Browse grid
        home.panel("Popular Movies")
        // Clicking a panel's title opens Browse, which then shows that panel's first title.
        home.shownPanel("Popular Movies").findViewById<View>(R.id.panelTitle).performClick()
        settle { screen(activity) is BrowseFragment && texts(screen(activity)!!.requireView()).contains("Orbit of Ash") }
        io { db.categoryDao().delete(weekend) }
    }

    @Test
    fun signedOutHomeInvitesToTraktAndARefusedListLeavesOnlyItsPanelEmpty() {
        val after = CategoryEntity(CategoryEntity.Source.TRAKT, CategoryEntity.Type.MIX, 5003, CategoryEntity.SourceType.TMDB_OR_TRAKT, "After Dark")
        io { db.categoryDao().insert(after) }
        val activity = start()
        val home = screen(activity) as HomeFragment

        // Trakt refuses the list without a sign-in: its panel stays empty, TMDB's fill
        home.panel("Popular Shows", "Starfall Station")
        // The refused list's panel shows its title and nothing more.
        assertEquals(listOf("After Dark"), home.panel("After Dark"))
        assertTrue(home.panel("Trakt").contains(app.getString(R.string.home_trakt_promotion)))
        // Clicking the invitation panel leads to the Trakt login screen.
        home.shownPanel("Trakt").performClick()
        settle { activity.navController.currentDestination?.id == R.id.traktLoginFragment }
        io { db.categoryDao().delete(after) }
    }
}
