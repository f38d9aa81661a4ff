package com.dorroro.stream.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.domain.persistence.entities.StreamEntity
import com.dorroro.player.ui.PlayerMenuFragment
import app.menu.MenuFragment
import playback.PlaybackRequest

class PlayStreamObserver(private val fragment: StreamFragment) : Observer<StreamEntity> {
    /**
     * A new observer receives the last resolved stream, so this also runs when the view is
     * recreated.
     */
    override fun onChanged(value: StreamEntity) {
        // With no entity, the title falls back to "..." and the id falls back to 0.
        val playData = PlaybackRequest(
            info = value,
            title = fragment.viewModel.entityState.value?.let { IdUtil.getTitle(it) } ?: "...",
            posterUrl = null,
            id = fragment.viewModel.entityState.value?.let { IdUtil.getId(it) } ?: 0L
        )
        // The entity is attached after construction, and it may be null.
        playData.entity = fragment.viewModel.entityState.value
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
