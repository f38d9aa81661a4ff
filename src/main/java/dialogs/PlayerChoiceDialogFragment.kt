/*
 * Builds an alert from the fragment's arguments; since arguments survive recreation, the same
 * dialog is rebuilt after a configuration change.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cloud.talrolor.sstream.R
import util.AppFeatures

/**
 * Tells that the chosen player app ("appName", "packageName" arguments) is not installed and
 * offers its store page.
 */
class PlayerChoiceDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the fragment was shown without arguments.
        val appName = requireArguments().getString("appName")
        val packageName = requireArguments().getString("packageName").orEmpty()
        // The install button reads the context when it is pressed, not when the dialog is built;
        // the negative button only dismisses.
        return AlertDialog.Builder(requireContext())
            .setTitle(appName)
            .setMessage(getString(R.string.player_not_installed, appName))
            .setPositiveButton(R.string.install) { _, _ -> AppFeatures.openStore(requireContext(), packageName) }
            .setNegativeButton(R.string.no, null)
            .create()
    }
}
