/*
 * Bottom sheet that lists links taken from its arguments and reports the one the user taps to a
 * listener. onViewCreated reads the optional entityBase and the link list from the arguments. It
 * uses the typed Parcelable getters on API 33 and newer and the deprecated untyped get below that.
 * It then sets up the list with a divider and submits the links. Taps go from the adapter to
 * onSelectLink and then on to listener, which the opener sets.
 */
package com.dorroro.premiumservices.ui.views

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.RealDebridLinksAdapter
import app.base.BaseBottomSheet as BaseBottomSheetFragment
import databinding.RealDebridLinksBottomSheetBinding
import cloud.talrolor.sstream.R
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import decorations.DividerItemDecoration
import com.domain.persistence.entities.EntityBase

class RealDebridLinksBottomSheet : BaseBottomSheetFragment<RealDebridLinksBottomSheetBinding>() {
    /**
     * Assigned in onViewCreated before submitList uses it, so reading it earlier throws.
     */
    lateinit var realDebridLinksAdapter: RealDebridLinksAdapter
    /**
     * When null, selections are dropped.
     */
    var listener: LinkSelectListener? = null
    override fun getLayoutId(): Int = R.layout.realdebrid_links_bottom_sheet

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val entityBase: EntityBase? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("entityBase", EntityBase::class.java)
        } else {
            @Suppress("DEPRECATION") (arguments?.get("entityBase") as EntityBase?)
        }

        binding.rv.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The bound onSelectLink reference is the adapter's tap callback, and the adapter is
            // also kept for submitList below.
            adapter = RealDebridLinksAdapter(this@RealDebridLinksBottomSheet::onSelectLink)
                .also { this@RealDebridLinksBottomSheet.realDebridLinksAdapter = it }
            addItemDecoration(DividerItemDecoration(requireContext()))
        }


        val unRestrictCheckObjects: List<UnRestrictCheckObject>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelableArrayList(
                    "unRestrictCheckObjects",
                    UnRestrictCheckObject::class.java
                )
            } else {
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                (arguments?.get("unRestrictCheckObjects") as List<UnRestrictCheckObject>)
            }
        // A null list leaves the adapter empty.
        unRestrictCheckObjects?.apply {
            realDebridLinksAdapter.submitList(this)
        }

        super.onViewCreated(view, savedInstanceState)
    }


    interface LinkSelectListener {
        fun onLinkSelected(link: UnRestrictCheckObject)
    }

    private fun onSelectLink(link: UnRestrictCheckObject) {
        listener?.onLinkSelected(link)
    }
}
