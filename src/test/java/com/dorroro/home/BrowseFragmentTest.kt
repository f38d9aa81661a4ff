/*
 * Drives the Browse grid through MainActivity in four ways: paging a Trakt list, narrowing a TMDB
 * genre by the year, vote and sort of the filter menu, opening Browse from the system search, and
 * showing a connection error. Each test starts the app and navigates to the browse destination
 * with a category and title. It then reads the card titles through grid, which waits for a given
 * item count and for the loading view to go. Filter choices are made by clicking a menu button and
 * picking a row in the list dialog it opens, so each later count depends on the picks made before
 * it.
 */
package com.dorroro.home

import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.CategoryEntity.Source
import com.domain.persistence.entities.CategoryEntity.SourceType
import com.domain.persistence.entities.CategoryEntity.Type
import com.dorroro.home.ui.browse.BrowseFragment
import com.dorroro.home.ui.home.menu.HomeMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BrowseFragmentTest : HomeScreens() {

    private fun MainActivity.browse(category: CategoryEntity): BrowseFragment {
        navController.navigate(R.id.browseFragment, bundleOf("categoryEntity" to category, "title" to category.name))
        // The fragment is returned only once it has a view, because grid and the tests call
        // requireView on it.
        settle { screen(this) is BrowseFragment && screen(this)!!.view != null }
        return screen(this) as BrowseFragment
    }

    /** The card titles of the grid, once it holds [count] items and has stopped loading. */
    private fun BrowseFragment.grid(count: Int): List<String> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Both the count and the hidden loading view are required, so a grid that briefly holds
        // the expected count while it is still fetching is not read.
        settle { list.adapter!!.itemCount == count && requireView().findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
        // Child views are not kept in adapter order, so they are sorted by adapter position before
        // their texts are joined; only attached and shown cards contribute titles.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }.flatMap { texts(it) }
    }

    /** Picks row [row] of the list dialog that [button] of the filter menu opens. */
    private fun HomeMenuFragment.pick(button: Int, row: Int) {
        // The list dialog picked from is the latest one shown, which is the one this click opens;
        // the row is chosen through an item click with no view and id 0.
        requireView().findViewById<View>(button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, row, 0)
    }

    @Test
    fun aTraktListPagesAndACardOpensItsDetail() {
        val activity = start(TOKEN)
        val browse = activity.browse(CategoryEntity(Source.TRAKT, Type.MIX, 5002, SourceType.TMDB_OR_TRAKT, "Harbor & Coast Marathon"))
        // Trakt gives 10 items a page: the second page follows
        browse.grid(12)
        val list = browse.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling to the last of the 12 cards brings a title from the second page into the shown
        // views.
        list.scrollToPosition(11)
        settle { texts(list).contains("Surface") }
        list.getChildAt(0).performClick()
        settle { activity.navController.currentDestination?.id == R.id.episodeDetailFragment }
    }

    @Test
    fun aGenreFollowsTheSortYearAndVoteOfItsMenu() {
        val activity = start()
        val browse = activity.browse(CategoryEntity(Source.TMDB, Type.Movie, 28, SourceType.Genre, "Action", "28"))
        // Without filters the genre lists three titles, in the order compared here.
        assertEquals(listOf("Orbit of Ash", "Iron Meadow", "Iron Meadow: Rust"), browse.grid(3))

        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        settle { browse.menuManager!!.view != null }
        val menu = browse.menuManager!!
        // This row is the one the comment below calls year 2021: the current year minus 2021, plus
        // 1 for row 0. In 2025 that is row 5.
        menu.pick(R.id.yearButton, java.time.LocalDate.now().year - 2021 + 1)
        assertEquals(listOf("Iron Meadow"), browse.grid(1))
        // year 2021 and a vote of 7 or more: nothing
        menu.pick(R.id.voteButton, 3)
        assertEquals(emptyList<String>(), browse.grid(0))
        // Year row 0 drops the year while the vote limit stays, leaving one title.
        menu.pick(R.id.yearButton, 0)
        assertEquals(listOf("Orbit of Ash"), browse.grid(1))
        // Vote row 0 clears the limit, so the sort below sees all three titles.
        menu.pick(R.id.voteButton, 0)

        menu.requireView().findViewById<View>(R.id.sortButton).performClick()
        settle { menu.menu.view != null }
        // The sort option is matched by its label text, taken from index 6 of the sort label
        // array.
        val byTitle = app.resources.getStringArray(R.array.home_sort_labels)[6]
        menu.menu.requireView().findViewById<ViewGroup>(R.id.options).let { options ->
            (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == byTitle }.performClick()
        }
        // The grid is read again inside the condition, because after the sort it still holds 3
        // items and only the order changes.
        settle { browse.grid(3) == listOf("Iron Meadow", "Iron Meadow: Rust", "Orbit of Ash") }
        assertEquals(app.getString(R.string.home_sort_by, "original_title.asc"), menu.requireView().findViewById<TextView>(R.id.sortButton).text)
    }

    @Test
    fun theSystemSearchOpensBrowseWithItsResultsOrNone() {
        val activity = start()
        // newIntent delivers the search to the running activity as a new intent.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "iron"))
        settle { screen(activity) is BrowseFragment }
        // Both lists are sorted, so the check does not depend on the order in which movies and
        // shows arrive.
        assertEquals(listOf("Iron Meadow", "Iron Meadow: Rust", "The Iron Coast").sorted(), (screen(activity) as BrowseFragment).grid(3).sorted())

        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such title"))
        // Waiting for the title argument to change makes sure the grid read next belongs to the
        // second search and not the first.
        settle { (screen(activity) as BrowseFragment).arguments?.getString("title") == "no such title" }
        assertEquals(emptyList<String>(), (screen(activity) as BrowseFragment).grid(0))
    }

    @Test
    fun anUnreachableSourceIsShownAsAMessage() {
        val address = System.getProperty("tmdb.url")
        // The TMDB address is pointed at port 9 on the loopback address, and the error text
        // checked below is a failed connection.
        System.setProperty("tmdb.url", "http://127.0.0.1:9/3/")
        try {
            val activity = start()
            activity.browse(CategoryEntity(Source.TMDB, Type.Show, 0, SourceType.Generic, "Popular Shows", "popular")).grid(0)
            settle { texts(activity.window.decorView).any { it.startsWith("Failed to connect") } }
        } finally {
            // The old address is restored in finally, so tests that run later reach the server
            // again even if this one fails.
            System.setProperty("tmdb.url", address)
        }
    }
}
