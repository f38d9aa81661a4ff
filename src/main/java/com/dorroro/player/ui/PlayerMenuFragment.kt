/*
 * Shows the player menu for the stream in PlayerViewModel.playData. The adapter receives the view
 * model's player list through PlayerMenuListUpdater, and the title follows playData. The play and
 * open buttons hand their clicks to ClickDispatcher and SharedClickHandler.
 */
package com.dorroro.player.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseMenuFragment
import app.ui.SharedClickHandler
import cloud.talrolor.sstream.R
import com.dorroro.ads.ClickDispatcher
import com.dorroro.player.ui.viewmodel.PlayerViewModel
import databinding.PlayerMenuBinding

/**
 * The side menu of a picked stream ("playData"): its title, the players to choose from, "play"
 * and "open" (starts the picked player app).
 */
class PlayerMenuFragment : BaseMenuFragment<PlayerMenuBinding>() {
    val viewModel: PlayerViewModel by viewModels()
    val playerMenuAdapter = PlayerMenuAdapter()

    override fun getLayoutId(): Int = R.layout.player_menu

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.menuList.layoutManager = LinearLayoutManager(requireContext())
        binding.menuList.adapter = playerMenuAdapter
        observe(viewModel.menu, PlayerMenuListUpdater(this))
        // Falls back to the file name when the request has no title; with no request at all the
        // title is cleared.
        observe(viewModel.playData) { binding.menuTitle.text = it?.title ?: it?.info?.fileName }
        binding.playButton.setOnClickListener(ClickDispatcher(this, 7))
        binding.openButton.setOnClickListener(SharedClickHandler(this, 7))
        binding.playButton.requestFocus()
    }
}
