/*
 * Declares two holders of the same pair, a LogHandler list and a TimedLogger. The deps add a
 * read-only pending list, while the listener keeps its own settable source and logger, both null
 * until set.
 */
package crash

import listeners.LogHandler
import logging.TimedLogger

/** Shape of Crashlytics' AnalyticsDeferredProxy, a library internal that the merged callback (MultiCallback) reaches; nothing in the app builds it. */
abstract class AnalyticsDeps {
    abstract val pending: List<LogHandler>
    abstract var source: List<LogHandler>?
    abstract var logger: TimedLogger?
}

/** Shape of Crashlytics' CrashlyticsAnalyticsListener, a library internal that the merged callback (MultiCallback) fills in; nothing else in the app uses it. */
class AnalyticsListener {
    var source: List<LogHandler>? = null
    var logger: TimedLogger? = null
}
