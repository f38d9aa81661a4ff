/*
 * Builds and keeps current the ordered list of home screen panels: categories first, then one
 * Trakt panel. The list is seeded from categories passed in saved state, then replaced by the
 * local database's category stream whenever its panel count changes. A category's entities are
 * fetched only when loadCategory is asked for its id; the use case is picked by category type.
 * Each result is passed to updateCategoryData, which appends that id to loadedCategoryIds so
 * observers know which panel changed. The local up-next category is instead fed continuously from
 * the up-next table, and a change to the language or adult preference reloads every category.
 */
package com.dorroro.home.ui.home.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.usecases.GetMoviesUseCase
import com.domain.usecases.GetShowsUseCase
import com.domain.usecases.GetTraktStatsUseCase
import com.domain.usecases.HomeData
import com.domain.usecases.LoadMixs
import com.domain.usecases.LoadNextEpisode
import com.dorroro.ads.AdManager
import com.dorroro.home.data.CategoryData
import com.dorroro.home.data.LoadMoreItem
import com.dorroro.home.data.StatsData
import com.dorroro.home.data.TraktPromotionData
import com.domain.usecases.trakt.TraktUserStats
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import resource.Failure
import resource.Loading
import resource.Success

/**
 * Registers itself as a preference listener in init and removes itself in onCleared, so both calls
 * must stay paired.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
        private val getShowsUseCase: GetShowsUseCase,
        private val getMoviesUseCase: GetMoviesUseCase,
        private val getMixUseCase: LoadMixs,
        private val getEpisodesUseCase: LoadNextEpisode,
        private val getTraktStatsUseCase: GetTraktStatsUseCase,
        adManager: AdManager,
        private val database: MVDatabase,
        private val preferences: SharedPreferences,
        savedStateHandle: SavedStateHandle
) : BaseViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Ids of panels whose content changed since the list was last replaced; it is reset to empty
     * whenever homeData gets a new list.
     */
    val loadedCategoryIds = MutableLiveData<List<Int>>()

    val homeData = MutableLiveData<List<HomeData>?>()

    /** The Trakt stats, each time they are loaded. */
    val statsUpdates = MutableLiveData<TraktUserStats?>()

    /**
     * Points at the same CategoryData object that sits in homeData, so flowUpNext's edits to its
     * entities show up in the list directly.
     */
    var upNextData: CategoryData? = null

    init {
        preferences.registerOnSharedPreferenceChangeListener(this)

        val incomingCategoriesData = savedStateHandle.get<List<CategoryEntity>?>("categories")

        val newHomeData = ArrayList<HomeData>()

        incomingCategoriesData?.apply {
            forEach {
                // The panel id is the hash of source, type and name joined; for example LOCAL, MIX
                // and "X" hash the string "LOCALMIXX". loadCategory and updateCategoryData match
                // panels only by this id.
                val categoryData = CategoryData(
                        "${it.source.name}${it.type.name}${it.name}".hashCode(),
                        it,
                        arrayListOf()
                )

                // The local up-next category is recognised by an id equal to the ordinal of
                // Generic.UpNext, not by its name.
                if (it.id == CategoryEntity.Generic.UpNext.ordinal && it.source == CategoryEntity.Source.LOCAL) {
                    upNextData = categoryData
                    flowUpNext()
                }

                newHomeData.add(categoryData)
            }
        }

        newHomeData.add(traktPanel())
        homeData.value = newHomeData

        // Must be non-null, because updateCategoryData only appends an id when this value is
        // already set.
        loadedCategoryIds.value = arrayListOf()

        // Here we load all categories stored on the local db.
        database.categoryDao().observeAll().onEach {
            // Shadows the homeData property, hence the explicit this@HomeViewModel below.
            val homeData = ArrayList<HomeData>()

            it?.forEach {
                CategoryData(
                        "${it.source.name}${it.type.name}${it.name}".hashCode(),
                        it,
                        arrayListOf()
                ).let {
                    if (it.category.id == CategoryEntity.Generic.UpNext.ordinal && it.category.source == CategoryEntity.Source.LOCAL) {
                        upNextData = it
                        flowUpNext()
                    }
                    homeData.add(it)
                }
            }

            homeData.add(traktPanel())

            // Only the count is compared: with three categories plus the Trakt panel both before
            // and after, the new list is dropped even if a category was renamed.
            if (this@HomeViewModel.homeData.value != null && homeData.size == this@HomeViewModel.homeData.value?.size) {
                return@onEach
            }
            this@HomeViewModel.homeData.value = homeData
            loadedCategoryIds.value = arrayListOf()
        }.launchIn(viewModelScope)

    }

    /**
     * Starts a new collection on viewModelScope on each call; it does nothing until upNextData is
     * set.
     */
    fun flowUpNext() {
        upNextData?.apply {
            database.upNextDao().getUpNextEpisodes().onEach {
                // Rebuilds the entities from each emission, converting every up-next row to an
                // EpisodeEntity.
                entities.clear()
                it?.forEach {
                    entities.add(EpisodeEntity.fromUpNextEpisodeEntity(it))
                }
                this@HomeViewModel.updateCategoryData(this)
            }.launchIn(viewModelScope)
        }
    }

    /**
     * Only the panel whose id matches incomingCategory is touched; a category that already has
     * entities is skipped unless reload is true.
     */
    fun loadCategory(incomingCategory: HomeData, reload: Boolean) {
        homeData.value?.forEach { homeData ->

            if (incomingCategory.id == homeData.id) {
                if (homeData is CategoryData) {
                    if (homeData.entities.isNotEmpty() && !reload) {
                        return@forEach
                    }

                    with(homeData.category) {
                        // Movie, Show and MIX or Episode types each go to their own use case;
                        // shows and mixes always ask for page 1.
                        when (type) {
                            CategoryEntity.Type.Movie -> {
                                getMoviesUseCase(
                                        GetMoviesUseCase.MovieParams(this)
                                ).onEach {
                                    if (it is Loading) onLoading(it)

                                    if (it is Failure) onFailure(it.error)

                                    if (it is Success) {
                                        val data = it.data

                                        // A Success replaces the panel's entities entirely rather
                                        // than adding to them.
                                        homeData.entities.clear()
                                        data?.forEach {
                                            homeData.entities.add(it)
                                        }

                                        updateCategoryData(homeData)
                                    }
                                }.launchIn(viewModelScope)
                            }
                            CategoryEntity.Type.Show -> {
                                getShowsUseCase(
                                        GetShowsUseCase.ShowParams(this, 1)
                                ).onEach {
                                    if (it is Loading) onLoading(it)

                                    if (it is Failure) onFailure(it.error)

                                    if (it is Success) {
                                        val data = it.data

                                        homeData.entities.clear()
                                        data?.forEach {
                                            homeData.entities.add(it)
                                        }

                                        updateCategoryData(homeData)
                                    }
                                }.launchIn(viewModelScope)
                            }
                            CategoryEntity.Type.MIX, CategoryEntity.Type.Episode -> {
                                // The up-next panel is skipped here because flowUpNext already
                                // feeds it from the database.
                                if (id == CategoryEntity.Generic.UpNext.ordinal) {
                                    return@forEach
                                }

                                getMixUseCase(
                                        LoadMixs.MixParams(this, 1)
                                ).onEach {
                                    if (it is Loading) onLoading(it)

                                    if (it is Failure) onFailure(it.error)

                                    if (it is Success) {
                                        val data = it.data

                                        homeData.entities.clear()
                                        data?.forEach {
                                            homeData.entities.add(it)
                                        }

                                        updateCategoryData(homeData)
                                    }
                                }.launchIn(viewModelScope)
                            }
                        }
                    }
                } else if (homeData is StatsData && homeData.stats == null) {
                    // Stats are requested only when the StatsData panel has none yet and a
                    // non-empty access token is stored.
                    val accessToken: String? = preferences.getString("trakt.access_token", null)
                    if (accessToken != null) {
                        if (accessToken.isEmpty()) {
                            return@forEach
                        }

                        getTraktStatsUseCase(GetTraktStatsUseCase.StatsParams()).onEach {
                            if (it is Loading) onLoading(it)

                            if (it is Failure) onFailure(it.error)

                            if (it is Success) {
                                val data = it.data

                                // A null result leaves the panel as it was; otherwise the stats
                                // are written into the StatsData panel and also sent on
                                // statsUpdates.
                                if (data != null) {
                                    (this.homeData.value?.first { data -> data.id == StatsData.ID } as StatsData)
                                            .apply {
                                                stats = data
                                            }
                                    statsUpdates.value = data

                                    // Set to the stats id alone, replacing any earlier ids instead
                                    // of appending to them.
                                    loadedCategoryIds.value = listOf(StatsData.ID)
                                }
                            }
                        }.launchIn(viewModelScope)
                    }
                }
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only keys starting with the language or adult-content prefixes cause a reload.
        if (key?.startsWith("pref_iso_639_1_language") == true || key?.startsWith("pref_include_adult") == true) {
            homeData.value?.let {
                val list = it.toMutableList()

                it.forEach {
                    if (it is CategoryData) {
                        // The reload is started before the clear, so the panel stays empty until
                        // its Success arrives and refills it.
                        loadCategory(it, true)
                        it.entities.clear()
                    }
                }

                // Assigning a new list holding the same panels makes observers see a fresh value.
                this.homeData.value = list
            }
        }
    }

    /** The stats panel for a user signed in to Trakt, else the invitation to sign in. */
    private fun traktPanel(): HomeData =
        if (preferences.getString("trakt.access_token", null).isNullOrEmpty()) TraktPromotionData() else StatsData()

    /** Works out the next episode of each show watched last. */
    fun loadWhatsNext() {
        viewModelScope.launch {
            // Suspends in collect until the episode flow completes or viewModelScope is cancelled.
            getEpisodesUseCase(LoadNextEpisode.Params()).collect(LoadWhatsNextCollector(this@HomeViewModel))
        }
    }

    private fun updateCategoryData(categoryData: CategoryData) {
        // An empty result leaves the panel and loadedCategoryIds unchanged.
        if (categoryData.entities.size <= 0) {
            return
        }

        // Twenty or more entities get a LoadMoreItem appended, so 20 results become 21 items.
        if (categoryData.entities.size >= 20) {
            categoryData.entities.add(LoadMoreItem())
        }

        // We copy the entities to the existing category in home list.
        homeData.value?.forEach {
            // The list object itself is assigned, so later clears of categoryData's entities also
            // empty this panel.
            if (it.id == categoryData.id) {
                (it as CategoryData).entities = categoryData.entities
            }
        }

        // We mark the category as loaded.
        loadedCategoryIds.value?.let {
            // A new list is assigned so LiveData observers receive a change.
            val ids = it.toMutableList()
            ids.add(categoryData.id)
            loadedCategoryIds.value = ids
        }
    }

    override fun onCleared() {
        // Without this, the preference store would keep calling a cleared view model.
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }
}
