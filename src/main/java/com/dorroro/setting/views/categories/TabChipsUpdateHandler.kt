/*
 * Rebuilds the chip group of a category tab whenever its list of categories changes.
 */
package com.dorroro.setting.views.categories

import android.view.View
import androidx.lifecycle.Observer
import app.menu.ClickListener
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.CategoryEntity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Shows a source's categories as checkable chips, each tagged with its category: checking one
 * chooses it for the home screen, a long press browses it. A category offered again by the
 * source after its stored copy is shown once.
 */
class TabChipsUpdateHandler(private val fragment: CategoryTabFragment, private val view: View) :
    Observer<List<CategoryEntity>> {

    override fun onChanged(value: List<CategoryEntity>) {
        val group = view.findViewById<ChipGroup>(R.id.chipGroup)
        // Every update starts from an empty group, so chips from an earlier list never remain.
        group.removeAllViews()
        // Entries match on type, source type and id, and the first one wins. A stored copy
        // followed by the source's copy of the same category yields a single chip from the stored
        // copy.
        value.distinctBy { Triple(it.type, it.sourceType, it.id) }.forEach { category ->
            val chip = Chip(view.context)
            chip.text = category.name
            chip.isCheckable = true
            chip.isChecked = category.isChecked
            chip.tag = category
            // Checking writes straight into the category object; nothing is saved here.
            chip.setOnCheckedChangeListener { _, checked -> category.isChecked = checked }
            chip.setOnClickListener(ClickListener(fragment, 7))
            chip.setOnLongClickListener(ChipLongClickListener(fragment))
            group.addView(chip)
        }
    }
}
