/*
 * Hides the recommendations section for an empty list, and always submits the list so the adapter
 * matches it.
 */
package com.dorroro.detail.ui

import android.view.View

class RecommendationsBinder(private val fragment: ShowDetailFragment) : (List<Any?>) -> Unit {
    override fun invoke(list: List<Any?>) {
        fragment.detailBinding.recommendations.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        fragment.recommendAdapter.submitList(list)
    }
}
