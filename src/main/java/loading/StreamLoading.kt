/*
 * Resets a search's stream id counter and logs the language the search uses.
 */
package loading

import java.util.concurrent.atomic.AtomicLong
import logging.AppLogger

/**
 * The start of a stream search.
 */
object StreamLoading {
    /** Starts the ids of the search's streams again from 0 and logs the search's language. */
    fun prepare(ids: AtomicLong, language: String) {
        ids.set(0)
        AppLogger.logger("loading streams, language $language")
    }
}
