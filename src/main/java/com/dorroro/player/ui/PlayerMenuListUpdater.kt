/*
 * Function object that hands a menu list to the fragment's menu adapter.
 */
package com.dorroro.player.ui

class PlayerMenuListUpdater(private val playerMenuFragment: PlayerMenuFragment): (List<Any>) -> Unit {
    override fun invoke(menu: List<Any>) {
        playerMenuFragment.playerMenuAdapter.submitList(menu)
    }

}
