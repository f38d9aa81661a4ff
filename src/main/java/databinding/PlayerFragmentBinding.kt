/*
 * Binds the player screen's single list, found by id once; construction throws if it is missing.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of player_fragment. */
class PlayerFragmentBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
}
