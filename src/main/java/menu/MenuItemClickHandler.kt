/*
 * Dispatches a bar menu's item clicks by kind; only kind 1, the home screen, is handled, and any
 * other kind returns false.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import cloud.talrolor.sstream.R
import com.dorroro.home.ui.home.HomeFragment
import navigation.NavigationHelper

/**
 * Item listener of a screen's bar menu; [kind] selects the screen whose items it handles.
 */
class MenuItemClickHandler(val target: Any, val kind: Int) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            // The home screen's bottom bar opens My List, the category chooser and the settings.
            1 -> {
                // An unknown item id returns false, so the click falls back to the menu's other
                // handling.
                val destination = when (item.itemId) {
                    R.id.menu_mylist -> com.dorroro.ads.R.id.myListFragment
                    R.id.menu_categories -> com.dorroro.ads.R.id.categoriesFragment
                    R.id.menu_settings -> com.dorroro.ads.R.id.settingsFragment
                    else -> return false
                }
                // target is cast to HomeFragment, so kind 1 with any other target throws
                // ClassCastException.
                NavigationHelper.navigate((target as HomeFragment).findNavController(), destination)
                return true
            }
        }
        return false
    }
}
