/*
 * Declares one registration call that takes an origin and an AnalyticsListener and returns an
 * untyped handle.
 */
package analytics

import crash.AnalyticsListener

/** Shape of Firebase's AnalyticsConnector, a library internal that the merged callback (MultiCallback) reaches; nothing in the app builds it. */
interface AnalyticsBridge {
    fun register(origin: String, listener: AnalyticsListener): Any?
}
