/*
 * Pages the items of one category for the Paging library, using an integer page key that starts at
 * 1. load runs loadList on the IO dispatcher, and loadList picks a use case from the category's
 * type and, for movies, its source type. A null list becomes an error result, and an empty list
 * ends appending.
 */
package com.dorroro.home.ui.browse.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.CategoryEntity.Type
import com.domain.usecases.GetMoviesUseCase
import com.domain.usecases.GetShowsUseCase
import com.domain.usecases.LoadMixs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BrowsePagingDataSource(
    private val loadMovies: GetMoviesUseCase,
    private val loadShows: GetShowsUseCase,
    private val loadMixs: LoadMixs,
    private val categoryEntity: CategoryEntity,
) : PagingSource<PageKey, Any>() {
    /**
     * Returning null means every refresh starts again from the default first page, not near the
     * last viewed position.
     */
    override fun getRefreshKey(state: PagingState<PageKey, Any>): PageKey? {
        return null
    }

    override suspend fun load(params: LoadParams<PageKey>): LoadResult<PageKey, Any> {
        // With no key, as on the first load or a refresh, paging starts at page 1.
        val nextPage = params.key ?: PageKey(1)
        // Start refresh at page 1 if undefined.
        return try {
            val movies = withContext(
                context = Dispatchers.IO,
                block = { loadList(nextPage) })
                ?: return LoadResult.Error(Throwable("list null "))

            // Example: page 1 gives 1 - 1 = 0, so prevKey is null; page 3 gives PageKey(2).
            // nextKey stays set while pages return items, so an empty page stops further appends.
            LoadResult.Page(
                data = movies,
                prevKey =
                if (nextPage.page - 1 <= 0) {
                    null
                } else {
                    PageKey(nextPage.page - 1)
                },
                nextKey = if (movies.isNotEmpty()) PageKey(nextPage.page + 1) else null,
            )
        } catch (e: Exception) {
            // Any exception from a use case is returned as an error result for the pager to show,
            // rather than thrown out of load.
            LoadResult.Error(e)
        }
    }

    private suspend fun loadList(nextPage: PageKey): List<out Any>? {
        val page = nextPage.page
        // Movies and shows load through their own use cases; mixes and episodes through LoadMixs.
        val movies = when (categoryEntity.type) {
            Type.Movie -> when (categoryEntity.sourceType) {
                CategoryEntity.SourceType.Genre, CategoryEntity.SourceType.MIXS -> loadMovies.loadByGenre(
                    args = categoryEntity,
                    page = page
                )

                // Movie categories from a feature list or TMDB/Trakt source are loaded through
                // LoadMixs, not the movie use case.
                CategoryEntity.SourceType.FeatureList, CategoryEntity.SourceType.TMDB_OR_TRAKT -> loadMixs.loadItems(LoadMixs.MixParams(categoryEntity, page))

                CategoryEntity.SourceType.Generic, CategoryEntity.SourceType.LOCAL -> loadMovies.loadGeneric(
                    args = categoryEntity,
                    page = page
                )

                // Search gets no page number, so every page key makes the same call.
                CategoryEntity.SourceType.Search, CategoryEntity.SourceType.TMDB_GENRES -> loadMovies.search(args = categoryEntity)
            }

            Type.Show -> GetShowsUseCase.ShowParams(
                categoryEntity = categoryEntity,
                pageNumber = page
            )
                .let { loadShows.loadItems(it) }

            Type.MIX, Type.Episode -> LoadMixs.MixParams(
                categoryEntity = categoryEntity,
                page = page
            ).let { loadMixs.loadItems(it) }

            else -> null
        }
        // A null here, from a type not matched above, makes load return an error result.
        return movies
    }


}
