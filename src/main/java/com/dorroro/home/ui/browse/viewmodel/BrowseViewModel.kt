/*
 * Holds the category passed in through navigation and exposes a cached paging flow of that
 * category's items, plus sort and filter options it can reset. The paging source factory reads the
 * lateinit category, so the category must come from the saved state before the flow is collected.
 */
package com.dorroro.home.ui.browse.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import base.BaseViewModel
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.GetMoviesUseCase
import com.domain.usecases.GetShowsUseCase
import com.domain.usecases.LoadMixs
import com.dorroro.home.ui.browse.paging.BrowsePagingDataSource
import com.uwetrottmann.tmdb2.enumerations.SortBy
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import options.FilterOption
import options.SortOption

@HiltViewModel
class BrowseViewModel @Inject constructor(
    config: PagingConfig,
    private val loadMovies: GetMoviesUseCase,
    private val loadShows: GetShowsUseCase,
    private val loadMixs: LoadMixs,
    val sort: SortOption,
    val filter: FilterOption,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {
    /**
     * Set only when the saved state holds "categoryEntity"; if it does not, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var categoryEntity: CategoryEntity

    init {
        savedStateHandle.get<CategoryEntity>("categoryEntity")?.let {
            categoryEntity = it
        }
    }


    /**
     * The factory builds a new source each time paging is invalidated, and cachedIn keeps loaded
     * pages for new collectors while viewModelScope is active.
     */
    val pagingData = Pager(
        pagingSourceFactory = {
            with(categoryEntity) {
                BrowsePagingDataSource(loadMovies, loadShows, loadMixs, categoryEntity)
            }
        },
        config = config,
        initialKey = null
    ).flow
        .cachedIn(scope = viewModelScope)

    /**
     * Restores popularity-descending sort and clears both filters.
     */
    override fun reset() {
        sort.value = SortBy.POPULARITY_DESC.toString()
        filter.primaryFilter = null
        filter.secondaryFilter = null
    }
}
