/*
 * Navigates from the show's detail screen to its episode list with the show under showEntity and
 * its title under title. The controller comes from the fragment, not the clicked view, so the
 * fragment must be in a navigation host.
 */
package base

import androidx.navigation.fragment.findNavController
import android.view.View
import androidx.core.os.bundleOf
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.ShowEntity
import com.dorroro.detail.ui.ShowDetailFragment
import navigation.NavigationHelper

/**
 * The show screen's primary action: opens the show's episode list.
 */
class ShowLinkClickListener(private val entity: ShowEntity, private val fragment: ShowDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        NavigationHelper.navigate(
            fragment.findNavController(),
            R.id.episodeListFragment,
            bundleOf("showEntity" to entity, "title" to entity.general.title)
        )
    }
}
