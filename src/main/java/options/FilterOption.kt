/*
 * One shared holder per app component, so every list that injects it sees the same filters.
 */
package options

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The filters that Browse lists use: [primaryFilter] the release year, [secondaryFilter] the lowest vote average.
 */
@Singleton
class FilterOption @Inject constructor() {
    var primaryFilter: Int? = null
    var secondaryFilter: Int? = null
}
