/*
 * Holds the state the player screens share, read from the navigation arguments and from
 * PlayerManager when the view model is created.
 */
package com.dorroro.player.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dorroro.player.PlayerManager
import com.dorroro.player.PlayerProvider
import playback.PlaybackRequest

/**
 * The player screens' state: the stream to play ("playData" argument), the players of the menu and
 * the cast list.
 */
class PlayerViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Null when the "playData" argument is absent.
     */
    val playData = MutableLiveData<PlaybackRequest?>(savedStateHandle.get<PlaybackRequest>("playData"))
    val menu = MutableLiveData<List<Any>>(PlayerManager.getInstance().availableProviders)
    /**
     * Starts with no value; it stays null until something sets it.
     */
    val castList = MutableLiveData<List<PlayerProvider>>()
}
