/*
 * On a long press, opens browseFragment for the CategoryEntity stored in the chip's tag, passing
 * its name as the title.
 */
package com.dorroro.setting.views.categories

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.domain.persistence.entities.CategoryEntity
import com.dorroro.ads.R
import com.google.android.material.chip.Chip
import navigation.NavigationHelper

class ChipLongClickListener(private val tabFragment: CategoryTabFragment) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        // Throws ClassCastException if the view is not a Chip or its tag is not a CategoryEntity.
        val categoryEntity = (v as Chip).tag as CategoryEntity
        val bundle = bundleOf("categoryEntity" to categoryEntity, "title" to categoryEntity.name)
        NavigationHelper.navigate(tabFragment.findNavController(), R.id.browseFragment, bundle)
        // Consumes the long press.
        return true
    }
}
