/*
 * Sorts providers by eCpm descending, because compare passes p1 before p0.
 */
package com.dorroro.ads

import java.util.Comparator

class AdProviderECpmComparator : Comparator<AdProvider> {
    override fun compare(p0: AdProvider, p1: AdProvider) = compareValues(p1.eCpm, p0.eCpm)
}
