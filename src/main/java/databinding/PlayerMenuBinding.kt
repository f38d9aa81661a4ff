/*
 * Binds the player menu's title, list and two buttons, play and open, each found by id once when
 * the binding is built. Every id must be in the layout or construction throws.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R

/** Views of player_menu. */
class PlayerMenuBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val menuTitle: TextView = rootView.findViewById(R.id.menuTitle)
    val menuList: RecyclerView = rootView.findViewById(R.id.menuList)
    val playButton: Button = rootView.findViewById(R.id.playButton)
    val openButton: Button = rootView.findViewById(R.id.openButton)
}
