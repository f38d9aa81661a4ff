/*
 * Records each tick of a multi-choice dialog into the shared checkedItems array at the clicked
 * item's index.
 */
package com.dorroro.stream.ui

import android.content.DialogInterface

class SubtitleChoiceListener(private val checkedItems: BooleanArray) :
    DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
    }
}
