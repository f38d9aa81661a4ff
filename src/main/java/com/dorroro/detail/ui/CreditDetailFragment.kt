/*
 * Shows the detail screen for one credit. It reads the "credit_id" argument, sets up a horizontal
 * recommendation list, and connects each view model stream to its observer while the view exists.
 * Only after all of that does it ask the view model to load the credit. The adapter and layout
 * manager are attached before any observer is registered, and onActionCredit runs last.
 */
package com.dorroro.detail.ui

import adapters.RecommendationAdapter as CreditRecommendationAdapter
import android.os.Bundle
import android.view.View
import app.ui.ViewHelpers
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.talrolor.sstream.R
import com.dorroro.detail.ui.viewmodel.CastDetailViewModel
import app.base.BaseFragment as BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.CreditDetailBinding

@AndroidEntryPoint
class CreditDetailFragment : BaseBindingFragment<CreditDetailBinding>() {

    val viewModel: CastDetailViewModel by viewModels()
    /**
     * Created in onViewCreated, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recommendAdapter: CreditRecommendationAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_credit_details
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-nullable cast throws if there are no arguments, or if the value is absent or not
        // a String, so callers must always supply it.
        val item = arguments?.get("credit_id") as String
        recommendAdapter = CreditRecommendationAdapter()
        binding.recommendList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.recommendList.adapter = recommendAdapter

        // Collect the view model's flows for this fragment's lifecycle
        ViewHelpers.observeWithView(this, viewModel.loadingCount, CreditProgressObserver(this))
        ViewHelpers.observeWithView(this, viewModel.personLiveData, CreditPersonBinder(this))
        ViewHelpers.observeWithView(this, viewModel.creditLiveData, CreditPersonLoader(this))
        ViewHelpers.observeWithView(this, viewModel.castListLiveData, CreditRecommendationObserver(this))
        ViewHelpers.observeWithView(this, viewModel.error) { showSnackbarError(it) }
        viewModel.onActionCredit(item)
    }
}
