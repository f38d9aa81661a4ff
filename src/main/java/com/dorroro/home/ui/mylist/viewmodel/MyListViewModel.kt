/*
 * Builds the three local "History", "Collection" and "Watchlist" categories for the my-list screen
 * and publishes them through the categories LiveData. All three carry one content type taken from
 * the menu filter preferences. The view model listens for preference changes from init until
 * onCleared and rebuilds the list when one of the menu keys changes.
 */
package com.dorroro.home.ui.mylist.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MyListViewModel @Inject constructor(mvDatabase: MVDatabase, private val preferences: SharedPreferences) : BaseViewModel(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    val categories = MutableLiveData<List<CategoryEntity>>()

    /**
     * Changes to these keys trigger a rebuild; the sort mode key is among them, though
     * loadCategories does not read it.
     */
    private val menuPreferenceKeys = listOf(
        "pref_menu_include_shows",
        "pref_menu_include_movies",
        "pref_menu_include_episodes",
        "pref_menu_mylist_sort_mode"
    )

    init {
        loadCategories()
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCleared() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Each include flag defaults to true when unset. If only shows are still on, the single
     * remaining pair gives Show. If none, two or all three flags are on, singleOrNull gives null
     * and the type falls back to MIX.
     */
    private fun loadCategories() {
        // The one kind of title left switched on in the menu filter, or every kind.
        val type = listOf(
            CategoryEntity.Type.Movie to "pref_menu_include_movies",
            CategoryEntity.Type.Show to "pref_menu_include_shows",
            CategoryEntity.Type.Episode to "pref_menu_include_episodes"
        ).filter { preferences.getBoolean(it.second, true) }.singleOrNull()?.first ?: CategoryEntity.Type.MIX
        categories.setValue(
            listOf(
                CategoryEntity(
                    CategoryEntity.Source.LOCAL,
                    type,
                    CategoryEntity.Generic.Watched.ordinal,
                    CategoryEntity.SourceType.Generic,
                    "History"
                ),
                CategoryEntity(
                    CategoryEntity.Source.LOCAL,
                    type,
                    CategoryEntity.Generic.Collections.ordinal,
                    CategoryEntity.SourceType.Generic,
                    "Collection"
                ),
                CategoryEntity(
                    CategoryEntity.Source.LOCAL,
                    type,
                    CategoryEntity.Generic.WatchList.ordinal,
                    CategoryEntity.SourceType.Generic,
                    "Watchlist"
                )
            )
        )
    }

    /**
     * Any other key, or a null key, is not in the list and is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key in menuPreferenceKeys) {
            loadCategories()
        }
    }

}
