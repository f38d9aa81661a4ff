/*
 * Handles the episode screen's clicks for the entity its view model currently knows, and does
 * nothing when there is none.
 */
package com.dorroro.detail.ui

import android.view.View
import androidx.core.os.bundleOf
import app.menu.MenuFragment
import com.dorroro.detail.ui.menu.MenuDetailFragment

/**
 * The episode screen's buttons: kind 0 opens the "open with" menu of the episode, kind 1 toggles
 * it watched.
 */
class EpisodeActionListener(private val fragment: EpisodeDetailFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val entity = fragment.viewModel.currentEntity() ?: return
        when (kind) {
            // Needs the menu fragment tagged MenuManagerFragmentTag; if that fragment is absent,
            // the click is ignored.
            0 -> (fragment.requireActivity().supportFragmentManager
                .findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment)
                ?.showMenu(MenuDetailFragment().apply { arguments = bundleOf("entity" to entity) })
            else -> if (entity.userAction.watched_at == null) {
                fragment.viewModel.markWatched(entity)
            } else {
                fragment.viewModel.markUnwatched(entity)
            }
        }
    }
}
