/*
 * Binds the movie detail screen and offers two fill methods. bind records the movie and writes its
 * title, overview and backdrop; bindLogo loads a logo image. There are three rating groups, each
 * with a container, a value and a vote count, plus action buttons, chips, cast, crew and
 * recommendation lists. This class only looks those views up; the caller sets them. Every property
 * is non-null, so a layout missing any id makes construction throw.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.domain.network.api.tmdb.model.Logo
import com.domain.persistence.entities.MovieEntity
import com.dorroro.detail.ui.AspectRatioImageView
import com.google.android.material.chip.ChipGroup

/**
 * The views of the movie detail screen (fragment_movie_detail_mobile).
 */
class DetailBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val backdrop: ImageView = rootView.findViewById(R.id.backdrop)
    val title: TextView = rootView.findViewById(R.id.title)
    val overview: TextView = rootView.findViewById(R.id.overview)
    val tagLine: TextView = rootView.findViewById(R.id.tagLine)
    val chipGenres: ChipGroup = rootView.findViewById(R.id.chipGenres)
    val certification: TextView = rootView.findViewById(R.id.certification)
    val runtime: TextView = rootView.findViewById(R.id.runtime)
    val layoutTmdbRating: View = rootView.findViewById(R.id.layoutTmdbRating)
    val tmdbRating: TextView = rootView.findViewById(R.id.tmdbRating)
    val tmdbVotes: TextView = rootView.findViewById(R.id.tmdbVotes)
    val layoutImdbRating: View = rootView.findViewById(R.id.layoutImdbRating)
    val imdbRating: TextView = rootView.findViewById(R.id.imdbRating)
    /**
     * The vote view in the imdb group is named timdbVotes, and so is its id, so renaming one means
     * renaming both.
     */
    val timdbVotes: TextView = rootView.findViewById(R.id.timdbVotes)
    val layoutTraktRating: View = rootView.findViewById(R.id.layoutTraktRating)
    val traktRating: TextView = rootView.findViewById(R.id.traktRating)
    val traktVotes: TextView = rootView.findViewById(R.id.traktVotes)
    val playButton: View = rootView.findViewById(R.id.playButton)
    val watchedButton: ImageView = rootView.findViewById(R.id.watchedButton)
    val collectedButton: ImageView = rootView.findViewById(R.id.collectedButton)
    val watchlistButton: ImageView = rootView.findViewById(R.id.watchlistButton)
    /**
     * Typed as a ViewGroup so child views can be added to it at run time.
     */
    val adContainer: ViewGroup = rootView.findViewById(R.id.adContainer)
    val castSection: View = rootView.findViewById(R.id.castSection)
    val crewSection: View = rootView.findViewById(R.id.crewSection)
    val recommendations: View = rootView.findViewById(R.id.recommendations)
    val castRecycler: RecyclerView = rootView.findViewById(R.id.castRecycler)
    val crewRecycler: RecyclerView = rootView.findViewById(R.id.crewRecycler)
    val recommendRecycler: RecyclerView = rootView.findViewById(R.id.recommendRecycler)
    /**
     * Both logo views come from the layout: bind writes the title into logoPlaceholder, and
     * bindLogo loads the image into logoImage.
     */
    val logoImage: AspectRatioImageView = rootView.findViewById(R.id.logoImage)
    val logoPlaceholder: TextView = rootView.findViewById(R.id.logoPlaceholder)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)

    /** The movie shown. */
    var entity: MovieEntity? = null

    fun bind(movie: MovieEntity) {
        // Stored before any view is set so that entity matches the movie on screen; calling bind
        // again replaces it.
        entity = movie
        title.text = movie.general.title
        // The title is written twice, so the logo area shows text even before bindLogo runs or if
        // it never does.
        logoPlaceholder.text = movie.general.title
        overview.text = movie.general.overview
        // A null backdrop clears the image, so a movie without one does not keep the previous
        // movie's picture.
        backdrop.show(movie.general.backdrop)
    }

    /**
     * Uses the Logo overload of show, which builds the image URL from the logo's filePath.
     */
    fun bindLogo(logo: Logo) = logoImage.show(logo)
}
