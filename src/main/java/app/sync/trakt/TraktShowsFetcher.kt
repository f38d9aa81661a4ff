/*
 * Fetches the watched shows from Trakt with full details over a blocking call and maps each entry
 * through TraktShowMapper.fromBaseShow, in response order. An unsuccessful response or a null body
 * yields an empty list.
 */
package app.sync.trakt

import com.domain.persistence.entities.ShowEntity
import com.uwetrottmann.trakt5.enums.Extended
import javax.inject.Inject
import session.SessionStore
import user.UserProfile

class TraktShowsFetcher @Inject constructor(
    private val client: SessionStore,
    profile: UserProfile
) {
    fun fetchShows() = arrayListOf<ShowEntity>().apply {
        val retroCall = client.sync().watchedShows(Extended.FULL)
        val retroResponse = retroCall.execute()
        if (retroResponse.isSuccessful) {
            retroResponse.body()?.let {
                for (item in it) {
                    val showEntity = TraktShowMapper.fromBaseShow(item)
                    add(showEntity)
                }
            }
        }
    }
}
