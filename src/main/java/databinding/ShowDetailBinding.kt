/*
 * Binds the episode detail screen: the episode's title, overview, season and episode, runtime,
 * three rating groups, buttons, icons, guest-star and crew chips, and the show title. bind(show)
 * sets only the show title, while bind(episode) sets the title, overview and backdrop. Both write
 * showTitle, so whichever runs last wins. Every property is non-null and must be in the layout.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.ShowEntity
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textview.MaterialTextView

/**
 * The views of the episode detail screen (fragment_episode_detail_mobile): the episode's and its
 * show's.
 */
class ShowDetailBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val backdrop: ImageView = rootView.findViewById(R.id.backdrop)
    val showTitle: TextView = rootView.findViewById(R.id.showTitle)
    val title: TextView = rootView.findViewById(R.id.title)
    val overview: TextView = rootView.findViewById(R.id.overview)
    val seasonEpisode: TextView = rootView.findViewById(R.id.seasonEpisode)
    val runtime: TextView = rootView.findViewById(R.id.runtime)
    val layoutTmdbRating: View = rootView.findViewById(R.id.layoutTmdbRating)
    val tmdbRating: TextView = rootView.findViewById(R.id.tmdbRating)
    val tmdbVotes: TextView = rootView.findViewById(R.id.tmdbVotes)
    val layoutTvdbRating: View = rootView.findViewById(R.id.layoutTvdbRating)
    val tvdbRating: TextView = rootView.findViewById(R.id.tvdbRating)
    val tvdbVotes: TextView = rootView.findViewById(R.id.tvdbVotes)
    val layoutTraktRating: View = rootView.findViewById(R.id.layoutTraktRating)
    val traktRating: TextView = rootView.findViewById(R.id.traktRating)
    val traktVotes: TextView = rootView.findViewById(R.id.traktVotes)
    val primaryButton: View = rootView.findViewById(R.id.primaryButton)
    val secondaryButton: View = rootView.findViewById(R.id.secondaryButton)
    val detailButton: View = rootView.findViewById(R.id.detailButton)
    val menuButton: View = rootView.findViewById(R.id.menuButton)
    val watchButton: View = rootView.findViewById(R.id.watchButton)
    val adButton: View = rootView.findViewById(R.id.adButton)
    val watchedIcon: ImageView = rootView.findViewById(R.id.watchedIcon)
    val collectedIcon: ImageView = rootView.findViewById(R.id.collectedIcon)
    val watchlistIcon: ImageView = rootView.findViewById(R.id.watchlistIcon)
    /**
     * Each chip group has a text heading before it: txtGuestStar for chipGroupStars, and
     * txtFeaturedCrew for chipFeaturedCrew.
     */
    val txtGuestStar: MaterialTextView = rootView.findViewById(R.id.txtGuestStar)
    val chipGroupStars: ChipGroup = rootView.findViewById(R.id.chipGroupStars)
    val txtFeaturedCrew: MaterialTextView = rootView.findViewById(R.id.txtFeaturedCrew)
    val chipFeaturedCrew: ChipGroup = rootView.findViewById(R.id.chipFeaturedCrew)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)

    fun bind(show: ShowEntity) {
        // Writes only showTitle; the episode's own views stay as they were.
        showTitle.text = show.general.title
    }

    fun bind(episode: EpisodeEntity) {
        // Uses the title stored on the episode, so showTitle can be filled without a ShowEntity
        // and replaces whatever bind(show) wrote.
        showTitle.text = episode.tvShowTitle
        title.text = episode.general.title
        overview.text = episode.general.overview
        // A null backdrop clears the image, so an earlier episode's picture does not stay.
        backdrop.show(episode.general.backdrop)
    }
}
