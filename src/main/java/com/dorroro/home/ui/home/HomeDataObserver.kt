/*
 * Hands each emitted panel list to the home adapter, treating null as an empty list.
 */
package com.dorroro.home.ui.home

import com.domain.usecases.HomeData

/**
 * Shows the home screen's panels.
 */
class HomeDataObserver(private val fragment: HomeFragment) : (List<HomeData>?) -> Unit {
    override fun invoke(value: List<HomeData>?) {
        fragment.panelAdapter.submit(value.orEmpty())
    }
}
