/*
 * Shows providers in two lists, selected and unselected, and lets a tap move a provider between
 * them. onViewCreated builds both adapters and then starts observing. Each emission of
 * providersFlow is handed back to the view model through updateAllProviders, and uiProvidersFlow
 * fills both lists. Toggling flips an entity's flag and sends it to updateProvider.
 */
package com.dorroro.extension

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.ProviderEntity
import com.dorroro.extension.ui.viewmodel.ExtensionViewModel
import databinding.ExtensionFragmentBinding
import adapters.ProviderAdapter
import app.base.BaseFragment as BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ExtensionFragment : BaseBindingFragment<ExtensionFragmentBinding>(), ProviderAdapter.Listener {

    private val viewModel by viewModels<ExtensionViewModel>()

    /**
     * Both adapters are assigned in onViewCreated before observe runs; touching them earlier
     * throws.
     */
    lateinit var unselectedProviders: ProviderAdapter
    lateinit var selectedProviders: ProviderAdapter

    override fun getLayoutId(): Int = R.layout.extension_fragment

    fun observe() {
        // Collection is tied to the view lifecycle, not the fragment's.
        viewModel.providersFlow.collectIn(viewLifecycleOwner) {
            viewModel.updateAllProviders(it)
        }
        // Split the providers between the two lists by their selected flag
        viewModel.uiProvidersFlow.collectLatestIn(viewLifecycleOwner) {
            unselectedProviders.submitList(it.filter { p -> !p.selected })
            selectedProviders.submitList(it.filter { p -> p.selected })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        selectedProviders = ProviderAdapter(this)
        binding.selectedList.layoutManager = LinearLayoutManager(requireContext())
        binding.selectedList.adapter = selectedProviders

        unselectedProviders = ProviderAdapter(this)
        binding.unselectedList.layoutManager = LinearLayoutManager(requireContext())
        binding.unselectedList.adapter = unselectedProviders

        // Must follow both adapter assignments because the collector calls submitList on them.
        observe()
    }

    override fun toggleProvider(entity: ProviderEntity) {
        // The received instance itself is changed before being passed on.
        entity.selected = !entity.selected
        viewModel.updateProvider(entity)
    }
}
