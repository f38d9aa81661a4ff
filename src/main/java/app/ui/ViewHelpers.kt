/*
 * Reads entities for views without storing anything. The per-entity helpers branch on movie, show
 * and episode; season and episodeNumber give null for the other two, year gives an empty string
 * when unknown, and an episode whose show title is empty falls back to its own title in
 * displayTitle. observeWithView ties a LiveData observer to the fragment's view lifecycle.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.Ids

/**
 * The app's small view helpers.
 */
object ViewHelpers {
    /** The values that a lazy set gives, as a list. */
    fun lazyValues(value: di.LazyValue<*>): List<*> = (value.value as Iterable<*>).toList()

    /** The title that cards and stream searches show: an episode goes by its show's title. */
    fun displayTitle(entity: EntityBase): String = when (entity) {
        is MovieEntity -> entity.general.title
        is ShowEntity -> entity.general.title
        is EpisodeEntity -> entity.tvShowTitle.ifEmpty { entity.general.title }
    }

    /** Observes [data] for as long as [fragment]'s view lives. */
    fun <T> observeWithView(fragment: Fragment, data: LiveData<T>, observer: (T) -> Unit) {
        // Uses the view's lifecycle, so the observer goes when the view is destroyed and a rebuilt
        // view doesn't stack a second one; with no view present, viewLifecycleOwner throws.
        data.observe(fragment.viewLifecycleOwner) { observer(it) }
    }

    /** The kind of title as the detail links name it: "movie", "show" or "episode". */
    fun typeName(entity: EntityBase): String = when (entity) {
        is MovieEntity -> "movie"
        is ShowEntity -> "show"
        is EpisodeEntity -> "episode"
    }

    fun ids(entity: EntityBase): Ids? = entity.ids

    /** The season of an episode; null for movies and shows. */
    fun season(entity: EntityBase): Int? = (entity as? EpisodeEntity)?.season

    /** The number of an episode; null for movies and shows. */
    fun episodeNumber(entity: EntityBase): Int? = (entity as? EpisodeEntity)?.number

    /** The release year, or "" when it is not known. */
    fun year(entity: EntityBase): String = entity.general.year?.toString() ?: ""

    /** The second line under a title: its overview. */
    fun overview(entity: EntityBase): String? = entity.general.overview
}
