/*
 * Comparing o2's ordinal against o1's reverses enum order, so a larger quality ordinal sorts
 * earlier in the list.
 */
package com.dorroro.stream.ui

import com.domain.persistence.entities.StreamEntity
import java.util.Comparator

// Orders streams by quality, highest first
class QualityComparator : Comparator<StreamEntity> {
    override fun compare(o1: StreamEntity, o2: StreamEntity): Int {
        return o2.quality.ordinal.compareTo(o1.quality.ordinal)
    }
}
