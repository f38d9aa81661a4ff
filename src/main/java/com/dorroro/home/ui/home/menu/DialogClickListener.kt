/*
 * Maps a dialog row index to a value and hands it to callback.
 */
package com.dorroro.home.ui.home.menu

import android.content.DialogInterface

/**
 * A pick in one of the filter menu's value dialogs ([kind] 0: vote average, 1: year): hands the value
 * of the picked row to [callback].
 */
class DialogClickListener(
    val kind: Int,
    private val callback: (Int?) -> Unit,
    private val values: List<Int?>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the picked row's index, so values needs one entry per row in dialog order. A
        // null entry is passed through unchanged.
        callback(values[which])
    }
}
