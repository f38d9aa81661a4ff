/*
 * Binds the my-list filter switches for movies, shows and episodes, found once by id; each
 * switch's checked state is read from these fields.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of menu_mylist_filter. */
class MenuMylistFilterBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val includeMovies: SwitchCompat = rootView.findViewById(R.id.includeMovies)
    val includeShows: SwitchCompat = rootView.findViewById(R.id.includeShows)
    val includeEpisodes: SwitchCompat = rootView.findViewById(R.id.includeEpisodes)
}
