/*
 * Hosts submenu fragments inside a drawer and keeps the drawer's open state in step with the child
 * back stack. showMenu pushes a submenu, and the resulting back-stack change opens the end drawer,
 * while an empty stack closes it. While the drawer is open, a back-press callback pops one submenu
 * per press. Closing the drawer removes that callback and pops every remaining entry.
 */
package app.menu

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import app.base.BaseFragment
import app.base.BaseMenuFragment
import app.base.FragmentClickListener
import com.dorroro.ads.R
import databinding.MenuBinding

class MenuFragment : BaseFragment<MenuBinding>(), DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {
    var drawerLayout: DrawerLayout? = null

    var backCallback: OnBackPressedCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.menu_layout
    }

    /**
     * With zero entries the drawer closes; otherwise it opens, and the back button shows only when
     * at least two submenus are stacked.
     */
    override fun onBackStackChanged() {
        if (childFragmentManager.backStackEntryCount == 0) {
            drawerLayout?.closeDrawers()
        } else {
            drawerLayout?.openDrawer(GravityCompat.END)

            with(binding.buttonBack) {
                val visible = if (childFragmentManager.backStackEntryCount <= 1) View.GONE else View.VISIBLE
                visibility = visible
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * Each time the drawer opens, a new callback is registered and stored in backCallback.
     */
    override fun onDrawerOpened(drawerView: View) {    backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            childFragmentManager.popBackStack()
        }
    }

        requireActivity().onBackPressedDispatcher.addCallback(
            requireActivity(),
            backCallback!!
        )
    }

    override fun onDrawerClosed(drawerView: View) {
        backCallback?.remove()

        // Pops synchronously until the stack is empty, so no submenu remains when the drawer opens
        // again.
        while (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the activity has no such view, drawerLayout stays null and every drawer call is
        // skipped.
        this.drawerLayout = requireActivity().findViewById(R.id.main_drawer_layout)
        drawerLayout?.addDrawerListener(this)

        with(binding) {
            buttonBack.setOnClickListener(ClickListener(this@MenuFragment, 0))
            buttonClose.setOnClickListener(FragmentClickListener(this@MenuFragment, 1))
            childFragmentManager.addOnBackStackChangedListener(this@MenuFragment)
        }
    }


    override fun onDestroy() {
        drawerLayout?.removeDrawerListener(this)
        super.onDestroy()
    }

    fun showMenu(menu: BaseMenuFragment<*>) {
        val transaction = childFragmentManager.beginTransaction()
        // A menu that is already added is shown again without a new back-stack entry.
        if (!menu.isAdded) {
            transaction.add(R.id.sub_menu_layout, menu, menu::class.java.name)
            transaction.addToBackStack("MenuManagerFragment")
            transaction.commit()
        } else {
            transaction.show(menu).commit()
        }
    }
}
