/*
 * Shared across the app component, so a change shows in every list that reads it.
 */
package options

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The sort order that Browse lists use, as TMDB's sort_by value (e.g. "popularity.desc"); null is TMDB's own order.
 */
@Singleton
class SortOption @Inject constructor() {
    var value: String? = null
}
