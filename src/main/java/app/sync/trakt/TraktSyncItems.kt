package app.sync.trakt

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.entities.SyncItems
import com.uwetrottmann.trakt5.entities.SyncResponse
import retrofit2.Call

/** The SyncItems that carry just [entity]. */
fun syncItemsOf(entity: EntityBase): SyncItems = when (entity) {
    is MovieEntity -> SyncItems().movies(entity.toTraktSync())
    is ShowEntity -> SyncItems().shows(entity.toTraktSync())
    is EpisodeEntity -> SyncItems().episodes(entity.toTraktSync())
}

/** Runs the call (blocking) and tells whether Trakt took it: a successful status with a body. */
fun Call<SyncResponse>.accepted(): Boolean = execute().let { it.isSuccessful && it.body() != null }
