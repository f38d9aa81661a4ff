/*
 * Shows the recommendations section only when the list is non-empty and hands the same list to the
 * recommendation adapter. An empty result therefore hides the section and empties the adapter.
 */
package com.dorroro.detail.ui

import androidx.core.view.isVisible
import kotlin.jvm.internal.Lambda

class MovieRecommendationObserver(
    private val fragment: MovieDetailFragment
) : Lambda<Unit>(1), (List<Any>) -> Unit {

    override fun invoke(recommendations: List<Any>) {

        with(fragment) {

            // section visibility
            binding.recommendations.isVisible =
                recommendations.isNotEmpty()

            // data population
            recommendAdapter.submitList(
                recommendations
            )
        }
    }
}
