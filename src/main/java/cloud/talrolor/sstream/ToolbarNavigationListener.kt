/*
 * Listens for navigation changes and sets the launcher icon as the toolbar's navigation icon
 * whenever the home destination is shown.
 */
package cloud.talrolor.sstream

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.android.material.appbar.MaterialToolbar

class ToolbarNavigationListener(val toolbar: MaterialToolbar) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Other destinations leave the icon untouched, so it stays after home is left until
        // something else replaces it.
        when(destination.id) {
            R.id.homeFragment -> {
                toolbar.setNavigationIcon(R.mipmap.ic_launcher)
            }else -> {
            }
        }
    }
}
