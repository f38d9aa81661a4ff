/*
 * Shows the menu of one media entity. Once its view exists, it hooks four observers to the view
 * model's link, stream, scraper and extra-link LiveData. Each observer is given this fragment and
 * is bound to the view lifecycle, so it stops when the view is destroyed. bindSection makes
 * sections collapsible, keeping each section's open or shut state in the injected preferences
 * under a caller-given key.
 */
package com.dorroro.detail.ui.menu

import adapters.DiscoveryAdapter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R
import com.dorroro.detail.ui.viewmodel.MenuDetailViewModel
import com.google.android.material.textview.MaterialTextView
import databinding.FragmentDetailMenuBinding
import javax.inject.Inject
import app.menu.MenuFragment as MenuManagerFragment
import app.base.BaseMenuFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MenuDetailFragment : BaseMenuFragment<FragmentDetailMenuBinding>() {

    /**
     * Scoped to this fragment and created on first access.
     */
    val viewModel by viewModels<MenuDetailViewModel>()

    /**
     * Filled by Hilt when the fragment attaches; reading it earlier throws.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun getTitle(): String = this.resources.getString(R.string.openwith)

    /**
     * Reading any of the three adapters before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var primaryAdapter: DiscoveryAdapter

    lateinit var secondaryAdapter: DiscoveryAdapter

    lateinit var tertiaryAdapter: DiscoveryAdapter

    override fun getLayoutId(): Int = R.layout.fragment_detail_menu

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.linksLiveData.observe(viewLifecycleOwner, DiscoveryListObserver(this))
        viewModel.streamLiveData.observe(viewLifecycleOwner, StreamPlayHandler(this))
        viewModel.scraperLiveData.observe(viewLifecycleOwner, ScraperListObserver(this))
        viewModel.extraLinksLiveData.observe(viewLifecycleOwner, ExtraLinksObserver(this))
    }

    /**
     * Pops one entry off the child back stack of the fragment tagged MenuManagerFragmentTag. If no
     * fragment has that tag, or it is not a MenuManagerFragment, nothing happens.
     */
    fun showMenuManagerFragment() {
        val fragmentActivity = requireActivity()
        val existingFragment = fragmentActivity.supportFragmentManager.findFragmentByTag("MenuManagerFragmentTag") as? MenuManagerFragment
        existingFragment?.childFragmentManager?.popBackStack()
    }

    companion object {
        const val NO_OFFSET = 0

        /**
         * Returns the fragment's binding as is, possibly null.
         */
        fun bindingOf(it: MenuDetailFragment): FragmentDetailMenuBinding? {
            return it.binding
        }

        // Restores a collapsible section's expanded state from preferences and toggles it on header click.
        fun bindSection(
            fragment: MenuDetailFragment,
            linearLayout: RecyclerView,
            header: MaterialTextView,
            imageView: ImageView,
            key: String
        ) {
            // A key never stored reads as true, so a new section starts open with its arrow turned
            // 180 degrees. A stored false shows it shut with the arrow at 0.
            if (fragment.sharedPreferences.getBoolean(key, true)) {
                linearLayout.visibility = View.VISIBLE
                imageView.rotation = 180f
            } else {
                linearLayout.visibility = View.GONE
                imageView.rotation = NO_OFFSET.toFloat()
            }

            header.setOnClickListener(SectionClickListener(linearLayout, imageView, fragment, key))
        }
    }
}
