/*
 * Builds the movie detail screen and keeps it in step with its view model. onViewCreated first
 * creates the cast, crew and recommendation adapters and attaches them to horizontal lists. It
 * then requests a banner ad and registers one observer per view model stream, most of them helper
 * classes that are handed this fragment. The menu key and the play button both open a
 * MenuDetailFragment for the current movie through the activity's MenuFragment.
 */
package com.dorroro.detail.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.domain.network.api.tmdb.model.Logo
import com.domain.persistence.entities.MovieEntity
import com.dorroro.ads.AdFormat
import com.dorroro.ads.AdManager
import com.dorroro.ads.AdRequest
import com.dorroro.detail.ui.menu.MenuDetailFragment
import com.dorroro.detail.ui.viewmodel.MovieDetailViewModel
import adapters.PersonAdapter
import adapters.RecommendationAdapter
import dagger.hilt.android.AndroidEntryPoint
import databinding.DetailBinding
import javax.inject.Inject
import app.menu.MenuFragment
import app.base.BaseFragment as BindingFragment

@AndroidEntryPoint
class MovieDetailFragment : BindingFragment<DetailBinding>(), View.OnKeyListener {
    /**
     * Scoped to this fragment's lifecycle by viewModels().
     */
    val viewModel: MovieDetailViewModel by viewModels()

    @Inject
    lateinit var adManager: AdManager

    /**
     * Assigned in onViewCreated before any observer is registered; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var castAdapter: PersonAdapter
    lateinit var crewAdapter: PersonAdapter
    lateinit var recommendAdapter: RecommendationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_movie_detail_mobile

    companion object {
        const val defaultCode = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered on the view the base class builds, so the menu key is handled as soon as the
        // view exists.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply { setOnKeyListener(this@MovieDetailFragment) }
    }

    /**
     * Only a menu key press returns true; its release and every other key return false and pass on
     * to other handlers.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key is consumed even when no entity is bound yet
                binding.entity?.let { entity ->
                    showMenu(entity)
                }
                true
            } else false
        } else false
    }

    /**
     * The entity travels in the arguments bundle under "entity". The host MenuFragment is looked
     * up by tag in the activity's fragment manager. If no fragment has that tag, or it is not a
     * MenuFragment, the safe cast gives null and no menu appears.
     */
    fun showMenu(entity: MovieEntity) {
        val fragment = MenuDetailFragment().apply {
            arguments = bundleOf("entity" to entity)
        }

        (requireActivity().supportFragmentManager
            .findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment)?.showMenu(fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Adapters
        castAdapter = PersonAdapter()
        crewAdapter = PersonAdapter()
        recommendAdapter = RecommendationAdapter()

        // Each list scrolls sideways in normal order, with reverseLayout false.
        binding.castRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = castAdapter
        }
        binding.crewRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = crewAdapter
        }
        binding.recommendRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = recommendAdapter
        }

        // These lists stay out of nested scrolling, so they do not pass their scroll events to an
        // enclosing scrolling parent.
        binding.castRecycler.isNestedScrollingEnabled = false
        binding.recommendRecycler.isNestedScrollingEnabled = false
        binding.crewRecycler.isNestedScrollingEnabled = false

        binding.playButton.onFocusChangeListener = ScaleFocusChangeListener(0)

        // Ads
        binding.adContainer?.let { container ->
            adManager.showAds(AdRequest(AdFormat.BANNER, container = container))
        }

        // Observers
        observe(viewModel.entityResultLiveData, MovieDetailBinder(this))
        // Each stream gets its own observer. All of them are registered after the adapters exist.
        observe(viewModel.entityLiveData, MovieUserActionTinter(this))
        observe(viewModel.loadingCount, MovieLoadingObserver(this))
        observe(viewModel.videos, VideosNoOpListener)
        observe(viewModel.recommendation, MovieRecommendationObserver(this))
        observe(viewModel.credits, MovieCreditsObserver(this))
        observe(viewModel.error, MovieErrorObserver(this))
        observe(viewModel.message, MovieMessageObserver(this))
        observe(viewModel.traktRatingLiveData, MovieTraktRatingObserver(this))
        // The aspect ratio is set before the logo is made visible, so it is first shown at the
        // logo's own proportions. The placeholder is hidden only once a logo arrives.
        observe(viewModel.logo) { logo: Logo ->
            binding.bindLogo(logo)
            binding.logoImage.setAspectRatio(logo.aspectRatio.toFloat())
            binding.logoPlaceholder?.visibility = View.GONE
            binding.logoImage.visibility = View.VISIBLE
        }

        // Actions
        binding.playButton?.setOnClickListener {
            // Uses the view model's entity rather than binding.entity, as the menu key does.
            // Nothing opens while it is null.
            viewModel.getEntity()?.let { showMenu(it) }
        }
    }
}
