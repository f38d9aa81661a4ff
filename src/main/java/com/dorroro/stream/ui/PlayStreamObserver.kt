package com.dorroro.stream.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.domain.persistence.entities.StreamEntity
import com.dorroro.player.ui.PlayerMenuFragment
import app.menu.MenuFragment
import playback.PlaybackRequest

class PlayStreamObserver(private val fragment: StreamFragment) : Observer<StreamEntity> {
    /**
     * Resolved streams are one-off events, so a recreated view does not open the menu again.
     */
    override fun onChanged(value: StreamEntity) {
        // With no entity, the title falls back to "..." and the start position falls back to 0.
        val playData = PlaybackRequest(
            info = value,
            title = fragment.viewModel.entityState.value?.let { TitleUtil.getTitle(it) } ?: "...",
            posterUrl = null,
            position = fragment.viewModel.entityState.value?.let { it.userAction.position } ?: 0L
        )
        // The entity is attached after construction, and it may be null.
        playData.mediaEntity = fragment.viewModel.entityState.value
        PlayerMenuFragment().apply {
            arguments = bundleOf(
                "playData" to playData
            )
        }.let {
            (fragment.requireActivity()
                .supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag")
                    as? MenuFragment)?.showMenu(it)
        }
    }

}
