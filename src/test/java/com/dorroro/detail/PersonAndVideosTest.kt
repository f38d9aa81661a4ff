/*
 * Covers the credit screen in three ways: opened from a movie's cast, opened directly by credit id
 * for a person with no roles, and opened for a credit that does not exist. It also covers the
 * videos screen of an episode, where a clicked trailer starts an outside activity. Every screen
 * opens through DetailTest's open helper with the navigation arguments its fragment reads.
 */
package com.dorroro.detail

import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.dorroro.detail.ui.CreditDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PersonAndVideosTest : DetailTest() {
    @Test
    fun aCastMemberOpensTheirCreditPersonAndKnownFor() {
        // Empty titles are enough here, because the cast that is clicked next comes from TMDB id
        // 601 alone.
        open(R.id.movieDetailFragment, "movieEntity" to MovieEntity(ids = Ids(tmdbid = 601), general = GeneralInfo("", "")), "title" to "")
        click("Ada Marlow")
        val screen = shown(R.id.creditDetailFragment) as CreditDetailFragment
        showsAll("Ada Marlow", "Actor", "5", "Ada Marlow started on the stage before moving to film and television.")
        // Only the date and the opening parenthesis are compared; the rest of the birthday text is
        // left unchecked.
        assertTrue(screen.binding.birthday.text.startsWith("April 12, 1986 ("))
        showsAll("Orbit of Ash", "Starfall Station", "The Glass Harbor", "Harbor Lights")

        click("Harbor Lights")
        shown(R.id.showDetailFragment)
        showsAll("Every light hides a shore.")
    }

    @Test
    fun aPersonWithoutRolesKnownForNothingAndAMissingCreditShowsAMessage() {
        val screen = open(R.id.creditDetailFragment, "credit_id" to "m602-4", "title" to "Iris Calder") as CreditDetailFragment
        showsAll("Iris Calder", "Director", "0")
        assertTrue(screen.binding.birthday.text.startsWith("August 14, 1983 ("))
        // The view model is idled before the known-for adapter is counted, so a count of 0 means
        // the load finished empty rather than never ran.
        idle(screen.viewModel)
        assertEquals(0, screen.recommendAdapter.itemCount)

        // A credit id with no match replaces the screen with a message instead of the person's
        // details.
        open(R.id.creditDetailFragment, "credit_id" to "m602-99", "title" to "Nobody")
        showsAll("Credit not found")
    }

    @Test
    fun videosListTheEpisodesTrailers() {
        // The episode carries its show id, season and number besides its own TMDB id 140411, the
        // same id that appears in the expected trailer link below.
        val episode = EpisodeEntity(tmdbShowID = 1404, season = 1, number = 1, ids = Ids(tmdbid = 140411), general = GeneralInfo("Relay", "Relay"))
        open(R.id.videosFragment, "entity" to episode, "title" to "Relay")
        showsAll("Episode Preview · Clip · YouTube")
        click("Episode Preview · Clip · YouTube")
        // The click is checked through the intent that Robolectric records as the next started
        // activity, whose data is the YouTube watch link.
        assertEquals("https://www.youtube.com/watch?v=Sf140411Clp", shadowOf(app).nextStartedActivity.dataString)
    }
}
