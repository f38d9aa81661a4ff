package androidx.activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.embeded.Ids

/**
 * The app's small view helpers, under the name that the screens call them by.
 */
object k_2 {
    /** The navigation controller of [fragment]'s host. */
    fun N(fragment: Fragment): NavController = fragment.findNavController()

    /** The values that a lazy set gives, as a list. */
    fun G0(value: di.LazyValue<*>): List<*> = (value.value as Iterable<*>).toList()

    /** The title that cards and stream searches show: an episode goes by its show's title. */
    fun k0(entity: EntityBase): String = when (entity) {
        is MovieEntity -> entity.general.title
        is ShowEntity -> entity.general.title
        is EpisodeEntity -> entity.tvShowTitle.ifEmpty { entity.general.title }
    }

    /** Observes [data] for as long as [fragment]'s view lives. */
    fun <T> O0(fragment: Fragment, data: LiveData<T>, observer: (T) -> Unit) {
        data.observe(fragment.viewLifecycleOwner) { observer(it) }
    }

    /** The kind of title as the detail links name it: "movie", "show" or "episode". */
    fun m0(entity: EntityBase): String = when (entity) {
        is MovieEntity -> "movie"
        is ShowEntity -> "show"
        is EpisodeEntity -> "episode"
    }

    fun i0(entity: EntityBase): Ids? = entity.ids

    /** The season of an episode; null for movies and shows. */
    fun j0(entity: EntityBase): Int? = (entity as? EpisodeEntity)?.season

    /** The number of an episode; null for movies and shows. */
    fun X(entity: EntityBase): Int? = (entity as? EpisodeEntity)?.number

    /** The release year, or "" when it is not known. */
    fun p0(entity: EntityBase): String = entity.general.year?.toString() ?: ""

    /** The second line under a title: its overview. */
    fun d0(entity: EntityBase): String? = entity.general.overview
}
