/*
 * Builds one button per sort mode from two string arrays. Picking a button stores that mode string
 * in preferences and pops this menu off the back stack.
 */
package com.dorroro.home.ui.home.menu

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import app.base.BaseMenuFragment
import cloud.talrolor.sstream.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import databinding.MenuChoicesBinding
import javax.inject.Inject

/**
 * My List's sort menu: stores the picked order under pref_menu_mylist_sort_mode and closes.
 */
@AndroidEntryPoint
class MyListMenu : BaseMenuFragment<MenuChoicesBinding>() {
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun getLayoutId(): Int = R.layout.menu_choices

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.setText(R.string.home_sort)
        val labels = resources.getStringArray(R.array.home_mylist_sort_labels)
        val modes = resources.getStringArray(R.array.home_mylist_sort_modes)
        // labels and modes are paired by index. labels needs at least as many entries as modes, or
        // the loop throws ArrayIndexOutOfBoundsException.
        modes.forEachIndexed { index, mode ->
            val button = MaterialButton(requireContext())
            button.text = labels[index]
            button.setOnClickListener {
                // The mode string is stored, not the label, so readers of this key get values from
                // the modes array.
                sharedPreferences.edit { putString("pref_menu_mylist_sort_mode", mode) }
                parentFragmentManager.popBackStack()
            }
            binding.options.addView(button)
        }
    }
}
