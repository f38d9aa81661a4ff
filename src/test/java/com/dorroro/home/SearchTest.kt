/*
 * Checks both search paths. The first is the search suggestion content provider, queried as the
 * system search does, with the query passed as a selection argument. The second is the TV search
 * activity, whose results adapter holds one row of movies and one row of shows. A clicked TV
 * result starts a view intent carrying an app link, and that intent is then handed to
 * MainActivity, which opens the detail screen.
 */
package com.dorroro.home

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EntityBase
import com.dorroro.detail.ui.ShowDetailFragment
import com.dorroro.home.ui.homeTv.SearchFragment
import com.dorroro.home.ui.homeTv.TvSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchTest : HomeScreens() {

    /**
     * Reads every cursor row as a list of its column strings until moveToNext fails; use closes
     * the cursor afterward.
     */
    private fun suggestions(query: String): List<List<String?>> =
        app.contentResolver.query(
            Uri.parse("content://${app.packageName}.searchSuggestion/${SearchManager.SUGGEST_URI_PATH_QUERY}"), null, " ?", arrayOf(query), null
        )!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).map { cursor.getString(it) } else null }.toList()
        }

    @Test
    fun theSuggestionProviderAnswersFromTmdb() {
        val rows = suggestions("harbor")
        // Column 1 holds each suggestion's title and year, and the last column holds the detail
        // link it opens.
        assertEquals(listOf("Harbor Lights 2018", "The Glass Harbor 2019"), rows.map { it[1] })
        assertEquals("mmat://detail/show/?imdbid=&tmdbid=1401&title=Harbor+Lights&type=show&season=null&episode=null", rows[0].last())
        // the card image is TMDB's 400 px wide backdrop
        assertEquals(true, rows[1][3]!!.endsWith("/w400/b601.jpg"))
        // A query with no match gives an empty cursor rather than a null one.
        assertEquals(emptyList<List<String?>>(), suggestions("no such title"))

        // with adult titles allowed, rows of text only
        preferences.edit().putBoolean("pref_include_adult", true).commit()
        // The titles stay the same with adult titles allowed, and the preference is removed
        // afterward so other tests see the default.
        assertEquals(listOf("Harbor Lights 2018", "The Glass Harbor 2019"), suggestions("harbor").map { it[1] })
        preferences.edit().remove("pref_include_adult").commit()
    }

    @Test
    fun theTvSearchScreenShowsMoviesAndShowsAndOpensOne() {
        val activity = Robolectric.buildActivity(TvSearchActivity::class.java).setup().get()
        val search = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as SearchFragment
        // Maps each row's header name to the titles in that row's adapter.
        fun rows(): Map<String, List<String>> = (0 until search.resultsAdapter.size()).map { search.resultsAdapter[it] as ListRow }
            .associate { row -> row.headerItem.name to (row.adapter as ArrayObjectAdapter).unmodifiableList<EntityBase>().map { it.general.title } }

        // a query typed on ends the search for its first letters: their results add no rows
        search.onQueryTextChange("ir")
        // Typing ir and then submitting iron leaves the earlier ir search running, and its results
        // must not add rows.
        search.onQueryTextSubmit("iron")
        settle { rows().size == 2 }
        // After two rows appear, the sleep and an always-true settle give the older ir search time
        // to finish, so the count of 2 that follows shows it added nothing.
        Thread.sleep(500)
        settle { true }
        assertEquals(2, search.resultsAdapter.size())
        assertEquals(mapOf("Movies :" to listOf("Iron Meadow", "Iron Meadow: Rust"), "Shows :" to listOf("The Iron Coast")), rows())

        val show = (search.resultsAdapter[1] as ListRow).adapter[0]
        // Clicking a result starts an activity instead of navigating, and Robolectric records that
        // intent.
        search.onItemClicked(null, show, null, null)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("mmat://detail/show/?imdbid=&tmdbid=1402&title=The+Iron+Coast&type=show&season=null&episode=null", opened.dataString)
        // MainActivity takes the link to the show's detail screen
        val main = start()
        controller.newIntent(opened)
        // The same link sent to MainActivity opens the show's detail screen with its overview.
        settle { screen(main) is ShowDetailFragment && "Deep water, deeper lies." in texts(main.window.decorView) }

        // A query with no results keeps both row headers, each with an empty list.
        search.onQueryTextChange("no such title")
        settle { rows().size == 2 }
        assertEquals(mapOf("Movies :" to emptyList<String>(), "Shows :" to emptyList()), rows())
    }
}
