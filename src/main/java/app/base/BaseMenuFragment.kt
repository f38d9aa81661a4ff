/*
 * Adds an untyped listener slot and an overridable title, empty by default, to the bound fragment
 * base.
 */
package app.base

import androidx.viewbinding.ViewBinding

/**
 * A menu shown in the side drawer by app.menu.MenuFragment.showMenu; what is picked in it goes
 * to [listener], which the screen that opened it sets.
 */
abstract class BaseMenuFragment<B : ViewBinding> : BaseFragment<B>() {
    var listener: Any? = null

    /** The menu's title. */
    open fun getTitle(): String = ""
}
