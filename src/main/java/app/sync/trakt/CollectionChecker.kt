/*
 * Only the session's access token decides the answer; the entity is not looked at, so every entity
 * gets the same result.
 */
package app.sync.trakt

import com.domain.persistence.entities.EntityBase
import javax.inject.Inject
import session.SessionStore

/**
 * Tells whether a collection change may go on to Trakt: only while the user is signed in there.
 */
class CollectionChecker @Inject constructor(private val client: SessionStore) {
    fun canExecute(entity: EntityBase): Boolean = client.accessToken() != null
}
