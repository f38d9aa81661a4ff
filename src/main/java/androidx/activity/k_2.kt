package androidx.activity

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity

/**
 * The app's small view helpers, under the name that the screens call them by.
 */
object k_2 {
    /** The title that cards and stream searches show: an episode goes by its show's title. */
    fun k0(entity: EntityBase): String = when (entity) {
        is MovieEntity -> entity.general.title
        is ShowEntity -> entity.general.title
        is EpisodeEntity -> entity.tvShowTitle.ifEmpty { entity.general.title }
    }
}
