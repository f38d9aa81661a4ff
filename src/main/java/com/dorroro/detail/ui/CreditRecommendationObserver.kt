/*
 * Passes a recommendation list, possibly null, straight to the fragment's recommendation adapter,
 * with no filtering or visibility change.
 */
package com.dorroro.detail.ui

import kotlin.jvm.internal.Lambda

class CreditRecommendationObserver(
    private val fragment: CreditDetailFragment
) : Lambda<Unit>(1), (List<Any>?) -> Unit {

    override fun invoke(list: List<Any>?) {

        with(fragment) {

            recommendAdapter.submitList(
                list
            )
        }
    }
}
