/*
 * Binds three switches to boolean preferences that control which title kinds My List includes.
 * Each switch starts from its stored value, true when unset, and writes back on every toggle.
 */
package com.dorroro.home.ui.home.menu

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import app.base.BaseMenuFragment
import cloud.talrolor.sstream.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.MenuMylistFilterBinding
import javax.inject.Inject

/**
 * My List's side menu: which kinds of titles (movies, shows, episodes) the tabs list.
 */
@AndroidEntryPoint
class MenuFilter : BaseMenuFragment<MenuMylistFilterBinding>() {
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    override fun getLayoutId(): Int = R.layout.menu_mylist_filter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapOf(
            binding.includeMovies to "pref_menu_include_movies",
            binding.includeShows to "pref_menu_include_shows",
            binding.includeEpisodes to "pref_menu_include_episodes"
        ).forEach { (switch, key) ->
            switch.isChecked = sharedPreferences.getBoolean(key, true)
            // The listener is set after isChecked, so restoring the stored state does not write it
            // back. The edit is applied asynchronously.
            switch.setOnCheckedChangeListener { _, checked -> sharedPreferences.edit { putBoolean(key, checked) } }
        }
    }
}
