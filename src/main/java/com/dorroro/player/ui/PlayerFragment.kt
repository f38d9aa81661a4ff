/*
 * Shows the cast list from the PlayerManager singleton in a vertical RecyclerView. The list is
 * first stored in the view model's castList and then observed, so the adapter gets whatever
 * castList holds.
 */
package com.dorroro.player.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.talrolor.sstream.R
import com.dorroro.player.PlayerManager
import com.dorroro.player.ui.viewmodel.PlayerViewModel
import databinding.PlayerFragmentBinding
import app.base.BaseFragment as BaseBindingFragment
import players.CastAdapter

class PlayerFragment : BaseBindingFragment<PlayerFragmentBinding>() {

    override fun getLayoutId() = R.layout.player_fragment
    private val viewModel: PlayerViewModel by viewModels()
    lateinit var playerAdapter: CastAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerAdapter = CastAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(),  LinearLayoutManager.VERTICAL, false)

        binding.recyclerView.adapter = playerAdapter
        val list = PlayerManager.getInstance().getCastsList()

        // Set before observe so the observer receives this list as the current value as soon as it
        // becomes active.
        viewModel.castList.value = list

        observe(viewModel.castList) { list ->
            playerAdapter.submitList(list)
        }
    }
}
