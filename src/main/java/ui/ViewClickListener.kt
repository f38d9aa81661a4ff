/*
 * A single listener class whose kind picks the action, with target cast to the type that action
 * expects.
 */
package ui

import android.content.Intent
import android.view.View
import com.dorroro.home.ui.home.HomeFragment
import com.dorroro.home.ui.homeTv.TvSearchActivity

/**
 * Click listener of a screen's views; [kind] selects the action run on [target].
 */
class ViewClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds other than 7 do nothing.
        when (kind) {
            // The home screen's action button starts a search: the leanback search screen on TV
            // devices, the system search box elsewhere.
            7 -> {
                // target must be a HomeFragment attached to an activity, or the cast or
                // requireActivity throws.
                val activity = (target as HomeFragment).requireActivity()
                if (activity.packageManager.hasSystemFeature("android.software.leanback")) {
                    activity.startActivity(Intent(activity, TvSearchActivity::class.java))
                } else {
                    activity.onSearchRequested()
                }
            }
        }
    }
}
