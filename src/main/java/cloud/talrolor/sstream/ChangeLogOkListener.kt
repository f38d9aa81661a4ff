/*
 * Dismisses the dialog whatever button was pressed; a null dialog is ignored.
 */
package cloud.talrolor.sstream

import android.content.DialogInterface

/**
 * OK on the changelog closes it.
 */
class ChangeLogOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
