/*
 * Checks My List: its History, Collection and Watchlist tabs, each a BrowseFragment fed from the
 * database, plus pull to refresh, the filter menu that narrows every tab to shows, and the sync
 * action that asks for a Trakt account before opening the sync screen. Each entity is written with
 * one user action timestamp, so it lands in exactly one tab. myList reaches the screen by clicking
 * the bottom bar label. tab switches the pager, finds the resumed BrowseFragment whose title
 * matches the tab's text, and reads its cards.
 */
package com.dorroro.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.domain.persistence.entities.embeded.UserAction
import com.dorroro.home.ui.browse.BrowseFragment
import com.dorroro.home.ui.home.menu.MenuFilter
import com.dorroro.home.ui.mylist.MyListFragment
import com.google.android.material.tabs.TabLayout
import dates.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MyListTest : HomeScreens() {

    private fun title(name: String) = GeneralInfo(name, name)

    /** My List, opened from the home screen's bottom bar. */
    private fun MainActivity.myList(): MyListFragment {
        // The label is first awaited among the shown texts, then found by a depth-first search
        // that returns the first TextView, in child order, whose text is exactly My List.
        settle { texts(window.decorView).contains("My List") }
        fun find(view: View): View? = if (view is TextView && view.text == "My List") view
        else (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(window.decorView)!!.performClick()
        settle { screen(this) is MyListFragment && screen(this)!!.view != null }
        return screen(this) as MyListFragment
    }

    /** The titles of tab [tab] once they hold [expected] (and, if given, lack [absent]). */
    private fun MyListFragment.tab(tab: Int, expected: String?, absent: String? = null): List<String> {
        // Switches the page without smooth scrolling, so the page changes at once.
        requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab, false)
        var shown = emptyList<String>()
        settle {
            val name = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.text
            // Several tab pages can exist at the same time, so the page is chosen by a title
            // argument equal to the tab's text and by being resumed.
            val page = childFragmentManager.fragments.filterIsInstance<BrowseFragment>().find { it.arguments?.getString("title") == name && it.isResumed }
            // Returns false while the page or its view is missing, so the condition is tried
            // again.
            shown = page?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { texts(it) } ?: return@settle false
            (expected == null || expected in shown) && absent !in shown
        }
        return shown
    }

    @Test
    fun tabsShowTheListsOfTheDatabaseAndFollowTheFilter() {
        io {
            // The episode has no ids, only season, number and title; its watched time puts it in
            // History, just as collected_at puts the show in Collection and watchlist_at puts the
            // movie in Watchlist.
            db.episodeDao().insert(EpisodeEntity(season = 1, number = 1, general = title("Mylist Episode"), userAction = UserAction(watched_at = DateUtils.now())))
            db.showDao().insert(ShowEntity(ids = Ids(tmdbid = 990002), general = title("Mylist Show"), userAction = UserAction(collected_at = DateUtils.now())))
            db.movieDao().insert(MovieEntity(ids = Ids(tmdbid = 990003), general = title("Mylist Movie"), userAction = UserAction(watchlist_at = DateUtils.now())))
        }
        val activity = start()
        val myList = activity.myList()
        val tabs = myList.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("History", "Collection", "Watchlist"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        myList.tab(0, "Mylist Episode")
        myList.tab(1, "Mylist Show")
        myList.tab(2, "Mylist Movie")

        // pull to refresh shows what was added since
        io { db.movieDao().insert(MovieEntity(ids = Ids(tmdbid = 990004), general = title("Mylist Later"), userAction = UserAction(watchlist_at = DateUtils.now()))) }
        // onRefresh is called directly on the Watchlist page, the same call a pull would make.
        myList.childFragmentManager.fragments.filterIsInstance<BrowseFragment>().first { it.arguments?.getString("title") == "Watchlist" }.onRefresh()
        myList.tab(2, "Mylist Later")

        // the filter menu: shows only
        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        // The filter menu sits in a fragment added to the activity under this tag, not inside My
        // List.
        val menuFragment = activity.supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag")!!
        settle { menuFragment.childFragmentManager.fragments.filterIsInstance<MenuFilter>().any { it.view != null } }
        val filter = menuFragment.childFragmentManager.fragments.filterIsInstance<MenuFilter>().first().requireView()
        // Clicking the movie and episode switches leaves shows as the only type.
        filter.findViewById<View>(R.id.includeMovies).performClick()
        filter.findViewById<View>(R.id.includeEpisodes).performClick()
        // The filter counts as applied once every page's category argument has the Show type.
        settle {
            myList.childFragmentManager.fragments.filterIsInstance<BrowseFragment>()
                .all { it.requireArguments().getParcelable<CategoryEntity>("categoryEntity")!!.type == CategoryEntity.Type.Show }
        }
        // With expected null only the movie's absence is checked, so the condition also holds when
        // the tab is empty.
        myList.tab(2, null, "Mylist Movie")
        myList.tab(1, "Mylist Show")
        myList.tab(0, null, "Mylist Episode")
    }

    @Test
    fun syncAsksForATraktAccountThenOpensTheSyncScreen() {
        val activity = start()
        val myList = activity.myList()
        // Signed out, the login prompt is visible.
        assertEquals(View.VISIBLE, myList.requireView().findViewById<View>(R.id.loginPrompt).visibility)
        shadowOf(activity).clickMenuItem(R.id.menu_sync)
        settle { texts(activity.window.decorView).contains(app.getString(R.string.no_trakt_account)) }
        // The snackbar's action opens the accounts screen.
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        settle { activity.navController.currentDestination?.id == R.id.accountsFragment }

        // Writing the token signs in for the next sync, and popping back returns to My List in the
        // same activity.
        preferences.edit().putString("trakt.access_token", TOKEN).commit()
        activity.navController.popBackStack()
        settle { screen(activity) is MyListFragment && screen(activity)!!.view != null }
        shadowOf(activity).clickMenuItem(R.id.menu_sync)
        settle { activity.navController.currentDestination?.id == R.id.traktSyncFragment }
    }
}
