/*
 * Binds the update screen's version, changelog, progress, percent, size, action button and loading
 * views, looking each up by id once when the binding is built; a missing id throws then.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** The views of fragment_app_update. */
class AppUpdateBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    val tvVersion: TextView = rootView.findViewById(R.id.tvVersion)
    val tvChangelog: TextView = rootView.findViewById(R.id.tvChangelog)
    /**
     * progressBar is a plain ProgressBar, while loadingBar is a ContentLoadingProgressBar, which
     * delays showing and hiding so short loads do not flash.
     */
    val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)
    val tvPercent: TextView = rootView.findViewById(R.id.tvPercent)
    val tvSize: TextView = rootView.findViewById(R.id.tvSize)
    val btnAction: Button = rootView.findViewById(R.id.btnAction)
    val loadingBar: ContentLoadingProgressBar = rootView.findViewById(R.id.loadingBar)
}
