/*
 * Opens a bottom sheet listing the given links, with the fragment as the listener for link
 * selection, and does nothing for an empty list.
 */
package com.dorroro.premiumservices.ui.views

import androidx.core.os.bundleOf
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject

class RDTorrentLinksSheetOpener(private val fragment: RDTorrentFragment):
    (List<UnRestrictCheckObject>) -> Unit {
    override fun invoke(links: List<UnRestrictCheckObject>) {
        if (links.isNotEmpty()) {
            fragment.apply {
                // Each call builds a new sheet and keeps it in linksSheet so errors can anchor
                // to its view.
                linksSheet = RealDebridLinksBottomSheet()
                    .apply {
                        // The sheet reads both keys in onViewCreated, and the list is copied into
                        // an ArrayList so it fits the bundle.
                        arguments = bundleOf(
                            "unRestrictCheckObjects" to ArrayList(links),
                            "entityBase" to null
                        )
                    }.also { it.listener = fragment }

                // Shown through the parent fragment manager under a fixed tag.
                linksSheet?.show(
                    parentFragmentManager,
                    "file_items_bottom_sheet"
                )
            }
        }
    }

}
