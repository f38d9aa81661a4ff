/*
 * Shows the categories of one source and reports how many subcategories it holds. The host must
 * set listener before the tab's data arrives. Observers on the view model drive a progress bar
 * from a loading count and show errors with a retry action. They also pass the subcategory list
 * size to the listener and hand category lists to TabChipsUpdateHandler. collectChips gathers the
 * Chip views under a view.
 */
package com.dorroro.setting.views.categories

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity.Source
import com.dorroro.setting.viewmodel.CategoriesTabViewModel
import com.dorroro.setting.viewmodel.loadCategories
import com.google.android.material.chip.Chip
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentTabCategoriesBinding

@AndroidEntryPoint
class CategoryTabFragment : BaseFragment<FragmentTabCategoriesBinding>() {

    override fun getLayoutId() = R.layout.fragment_tab_categories

    private val viewModelDelegate by viewModels<CategoriesTabViewModel>()

    fun getViewModel(): CategoriesTabViewModel {
        return viewModelDelegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewModel().loadingCount.observe(viewLifecycleOwner) { progress ->
            val progressBar = binding.progressBar
            // The binding may have no progress bar; then loading state is simply not shown.
            if (progressBar != null) {
                // Only 0 hides and only positive values show, so a negative count leaves the bar
                // as it was.
                if (progress == 0) progressBar.hide()
                if (progress > 0) progressBar.show()
            }
        }

        getViewModel().error.observe(viewLifecycleOwner) { error ->
            error.printStackTrace()
            showSnackbarWithAction(error, com.dorroro.ads.R.string.retry) {
                // Retry reloads whichever source the view model currently holds.
                getViewModel().loadCategories(getViewModel().currentSource)
            }
        }

        getViewModel().subCategoriesLiveData.observe(viewLifecycleOwner) {
            // The badge count is the size of the subcategories list, not of the categories list.
            listener?.onTabCountChanged(
                getViewModel().currentSource, it.size
            )
        }

        getViewModel().categoriesLiveData.observe(
            viewLifecycleOwner,
            TabChipsUpdateHandler(this@CategoryTabFragment, view)
        )
    }

    public var listener: CategoryCountListener? = null

    interface CategoryCountListener {

        fun onTabCountChanged(source: Source, count: Int)
    }

    companion object {

        @JvmStatic
        fun collectChips(view: View, out: ArrayList<Chip>) {
            if (view is Chip) out.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) {
                collectChips(view.getChildAt(i), out)
            }
        }
    }
}
