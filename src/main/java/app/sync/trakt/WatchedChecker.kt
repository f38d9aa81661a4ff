/*
 * The entity plays no part: the answer is true for any entity exactly when the session holds an
 * access token.
 */
package app.sync.trakt

import com.domain.persistence.entities.EntityBase
import javax.inject.Inject
import session.SessionStore

/**
 * Tells whether a watched change may go on to Trakt: only while the user is signed in there.
 */
class WatchedChecker @Inject constructor(private val client: SessionStore) {
    fun canExecute(entity: EntityBase): Boolean = client.accessToken() != null
}
