/*
 * Forwards each list of loaded category ids unchanged to the panel adapter's refresh.
 */
package com.dorroro.home.ui.home


/**
 * Redraws the home panels whose items have just been loaded.
 */
class CategoryIdsObserver(private val fragment: HomeFragment) : (List<Int>) -> Unit {
    override fun invoke(value: List<Int>) {
        fragment.panelAdapter.refresh(value)
    }
}
