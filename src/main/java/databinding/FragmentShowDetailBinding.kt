/*
 * Binds the show detail screen: header, three rating groups, an expandable overview, watched,
 * collected and watchlist icons, next-episode text, cast, crew and recommendation lists, and the
 * logo. setShow writes the title, tagline and backdrop, and bind loads a logo; the caller fills
 * every other view. Every property is non-null, so a layout missing any id makes construction
 * throw.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.core.ui.ExpandableTextView
import com.domain.network.api.tmdb.model.Logo
import com.domain.persistence.entities.ShowEntity
import com.dorroro.detail.ui.AspectRatioImageView
import com.google.android.material.chip.ChipGroup

/**
 * The views of the show detail screen (fragment_show_detail).
 */
class FragmentShowDetailBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val backdrop: ImageView = rootView.findViewById(R.id.backdrop)
    val title: TextView = rootView.findViewById(R.id.title)
    val textTagLine: TextView = rootView.findViewById(R.id.textTagLine)
    val chipGenres: ChipGroup = rootView.findViewById(R.id.chipGenres)
    val textCertification: TextView = rootView.findViewById(R.id.textCertification)
    val textRuntime: TextView = rootView.findViewById(R.id.textRuntime)
    val layoutTmdbRating: View = rootView.findViewById(R.id.layoutTmdbRating)
    val tmdbRating: TextView = rootView.findViewById(R.id.tmdbRating)
    val tmdbVotes: TextView = rootView.findViewById(R.id.tmdbVotes)
    val layoutImdbRating: View = rootView.findViewById(R.id.layoutImdbRating)
    val imdbRating: TextView = rootView.findViewById(R.id.imdbRating)
    /**
     * The vote view in the imdb group is named timdbVotes, and so is its id.
     */
    val timdbVotes: TextView = rootView.findViewById(R.id.timdbVotes)
    val layoutTraktRating: View = rootView.findViewById(R.id.layoutTraktRating)
    val traktRating: TextView = rootView.findViewById(R.id.traktRating)
    val traktVotes: TextView = rootView.findViewById(R.id.traktVotes)
    /**
     * The overview lives in an ExpandableTextView rather than a plain TextView.
     */
    val layoutOverview: ExpandableTextView = rootView.findViewById(R.id.layoutOverview)
    val primaryAction: View = rootView.findViewById(R.id.primaryAction)
    val iconWatched: ImageView = rootView.findViewById(R.id.iconWatched)
    val iconCollected: ImageView = rootView.findViewById(R.id.iconCollected)
    val iconWatchlist: ImageView = rootView.findViewById(R.id.iconWatchlist)
    val nextEpisode: TextView = rootView.findViewById(R.id.nextEpisode)
    val layoutCast: View = rootView.findViewById(R.id.layoutCast)
    val layoutCrew: View = rootView.findViewById(R.id.layoutCrew)
    val recommendations: View = rootView.findViewById(R.id.recommendations)
    val castRecycler: RecyclerView = rootView.findViewById(R.id.castRecycler)
    val crewRecycler: RecyclerView = rootView.findViewById(R.id.crewRecycler)
    val recommendRecycler: RecyclerView = rootView.findViewById(R.id.recommendRecycler)
    val logoImage: AspectRatioImageView = rootView.findViewById(R.id.logoImage)
    val logoPlaceholder: TextView = rootView.findViewById(R.id.logoPlaceholder)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)

    /**
     * Unlike DetailBinding.bind, this does not keep the show in a field, so callers hold onto the
     * entity themselves.
     */
    fun setShow(show: ShowEntity) {
        title.text = show.general.title
        // Repeats the title in logoPlaceholder so the logo area shows text before bind(logo) runs.
        logoPlaceholder.text = show.general.title
        textTagLine.text = show.general.tagLine
        // A null backdrop clears the image instead of keeping the previous one.
        backdrop.show(show.general.backdrop)
    }

    /**
     * Builds the URL from the logo's filePath through the Logo overload of show.
     */
    fun bind(logo: Logo) = logoImage.show(logo)
}
