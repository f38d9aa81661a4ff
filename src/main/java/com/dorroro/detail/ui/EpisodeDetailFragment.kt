/*
 * Binds the episode detail screen. onViewCreated connects each view model stream to an observer
 * for the view's lifetime and wires the buttons to click listeners told apart by an integer
 * argument. It gives the primary button focus last. bindGenres fills a chip group with at most
 * three genres and hides both the label and the group when the list is empty. Destroying the
 * fragment clears the action bar title.
 */
package com.dorroro.detail.ui

import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import cloud.talrolor.sstream.R
import com.dorroro.ads.ClickDispatcher
import com.dorroro.detail.ui.viewmodel.EpisodeDetailViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textview.MaterialTextView
import databinding.ShowDetailBinding
import listeners.DetailClickListener
import app.menu.ClickListener
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EpisodeDetailFragment : BaseDetailBindingFragment<ShowDetailBinding>() {

    val viewModel: EpisodeDetailViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.fragment_episode_detail_mobile

    /**
     * Blanks the activity's action bar title when the fragment is destroyed; the cast requires the
     * host activity to be an AppCompatActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as AppCompatActivity).supportActionBar?.title = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.primaryButton.onFocusChangeListener = ScaleFocusChangeListener(0)
        // Collect the view model's flows for this fragment's lifecycle
        ViewHelpers.observeWithView(this, viewModel.loadingCount, EpisodeLoadingObserver(this))
        ViewHelpers.observeWithView(this, viewModel.message, EpisodeMessageObserver(this))
        ViewHelpers.observeWithView(this, viewModel.showLiveData, EpisodeDetailBinder(this))
        ViewHelpers.observeWithView(this, viewModel.videos, IgnoreVideosAction)
        ViewHelpers.observeWithView(this, viewModel.traktRatingLiveData, EpisodeTraktRatingBinder(this))
        ViewHelpers.observeWithView(this, viewModel.entityLiveData, EpisodeUserActionBinder(this))
        ViewHelpers.observeWithView(this, viewModel.entityResultLiveData, EpisodeBinder(this))
        binding.primaryButton?.setOnClickListener(EpisodeActionListener(this, 0))
        binding.adButton?.setOnClickListener(ClickDispatcher(this, 1))
        binding.menuButton.setOnClickListener(ClickListener(this, 3))
        binding.detailButton.setOnClickListener(DetailClickListener(this, 3))
        // Uses the same listener type as the primary button, told apart by argument 1 instead of
        // 0.
        binding.secondaryButton.setOnClickListener(EpisodeActionListener(this, 1))
        // Runs after the focus listener is set at the top of this method, so gaining focus here
        // goes through ScaleFocusChangeListener.
        binding.primaryButton.requestFocus()
    }

    fun bindGenres(
        view: MaterialTextView,
        root: ChipGroup,
        genres: List<String>
    ) {
        if (genres.isEmpty()) {
            root.visibility = View.GONE
            view.visibility = View.GONE
        } else {
            // Number of genres to be shown
            val maxGenres = 3
            // Takes at most the first three genres: five genres give subList(0, 3), and two give
            // subList(0, 2).
            val show = genres.subList(initialIndex, minOf(genres.size, maxGenres))
            // Clears chips from any earlier call so repeated binds don't pile up.
            root.removeAllViews()
            for (item in show) {
                val chip = layoutInflater
                    .inflate(R.layout.genre_chip, root, false) as Chip
                chip.text = item
                root.addView(chip)
            }
            // Both are made visible again in case an earlier empty list hid them.
            view.visibility = View.VISIBLE
            root.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val initialIndex = 0

    }
}
