/*
 * Opens the movie detail screen with a movie entity that holds only a TMDB id and a title, then
 * checks everything the screen loads from that: details, ratings, people, recommendations, and an
 * error text for an id that TMDB refuses. A second test clicks each list button and checks the
 * change in both the stored movie and Trakt. Both tests work through DetailTest's open, showsAll,
 * click and toggle helpers, and pass the navigation arguments that the fragment reads.
 */
package com.dorroro.detail

import cloud.talrolor.sstream.R
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.embeded.GeneralInfo
import com.domain.persistence.entities.embeded.Ids
import com.dorroro.detail.ui.MovieDetailFragment
import org.junit.Test

class MovieDetailTest : DetailTest() {
    /**
     * Both text fields of GeneralInfo get the same title, so the screen starts from the id and
     * title alone, and the overview, ratings and people checked below have to be fetched.
     */
    private fun movie(id: Long, title: String) = MovieEntity(ids = Ids(tmdbid = id), general = GeneralInfo(title, title))

    private fun openMovie(id: Long, title: String) =
        open(R.id.movieDetailFragment, "movieEntity" to movie(id, title), "title" to title) as MovieDetailFragment

    @Test
    fun movieShowsItsDetailsRatingsPeopleAndRecommendations() {
        openMovie(601, "The Glass Harbor")
        showsAll(
            "Some tides bring things back.", "PG-13", "112 mins", "Drama", "Mystery", "7.4", "(1,830)",
            "Ada Marlow", "Nora Hale", "Grace Lindqvist", "Director", "The Quiet Cartographer",
        )
        // Trakt's rating, by the IMDb id TMDB gave
        settle { texts().let { "Trakt" in it && "(1,830)" in it.drop(it.indexOf("Trakt")) } }

        // a recommendation opens its own detail screen
        click("The Quiet Cartographer")
        // The previous back stack entry is itself a movie detail screen, so the recommendation
        // opened a second detail screen on top of the first rather than replacing it.
        settle { activity.navController.previousBackStackEntry?.destination?.id == R.id.movieDetailFragment }
        shown(R.id.movieDetailFragment)
        showsAll("The Quiet Cartographer", "Every line remembers.")

        // a title TMDB refuses says why
        openMovie(699, "Unknown")
        // Opening again with id 699 replaces the screen, and TMDB's refusal shows as the HTTP
        // status text.
        showsAll("HTTP 404 Not Found")
    }

    @Test
    fun eachListButtonChangesTheStoredMovieAndTraktBothWays() {
        val screen = openMovie(607, "Paper Lanterns")
        showsAll("Paper Lanterns", "7.1")
        val b = screen.binding
        // Reads movie 607's user action from the database again on every call, or null if no row
        // is stored, so each toggle step sees the current state.
        val stored = { db.movieDao().findByIds(Ids(tmdbid = 607))?.userAction }
        // Each toggle call gets the button to click, the view that shows its state, the stored
        // user action, the timestamp field the button sets, and a check of the matching Trakt sync
        // path for the movie's id.
        toggle({ b.watchedButton }, { b.watchedButton }, stored, { it.watched_at }) { inTrakt("sync/watched/movies", 607) }
        toggle({ b.collectedButton }, { b.collectedButton }, stored, { it.collected_at }) { inTrakt("sync/collection/movies", 607) }
        toggle({ b.watchlistButton }, { b.watchlistButton }, stored, { it.watchlist_at }) { inTrakt("sync/watchlist/movies", 607) }
    }
}
