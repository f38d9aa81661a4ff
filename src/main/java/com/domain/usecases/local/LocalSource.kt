/*
 * fetch maps the category's id to one of the Generic lists. Up next is read from its own flow,
 * taking one emission and paging it in memory, while the other lists are paged by the movie, show
 * and episode DAOs under a list name. The category's type chooses which DAO pages go into the
 * result.
 */
package com.domain.usecases.local

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/**
 * The user's own lists (up next, watched, collection, watchlist) as category pages.
 */
class LocalSource @Inject constructor(private val database: MVDatabase) {

    /** Page [page] (from 1) of the list that the category's id names, of the category's type. */
    suspend fun fetch(category: CategoryEntity, page: Int): List<EntityBase> {
        // Pages count from 1: page 1 gives offset 0 and page 3 gives offset 40.
        val offset = (page - 1) * PAGE_SIZE
        // The id is used as an ordinal of Generic, so an id outside its values throws.
        val list = when (CategoryEntity.Generic.values()[category.id]) {
            // Returns early, so the category's type has no effect on up next.
            CategoryEntity.Generic.UpNext -> return database.upNextDao().getUpNextEpisodes().first().orEmpty()
                .drop(offset).take(PAGE_SIZE).map(EpisodeEntity::fromUpNextEpisodeEntity)
            CategoryEntity.Generic.Watched -> "watched"
            CategoryEntity.Generic.Collections -> "collected"
            CategoryEntity.Generic.WatchList -> "watchlist"
        }
        val type = category.type
        // Each DAO gets the same limit and offset, so a MIX page can hold up to 60 items: 20
        // movies, then 20 shows, then 20 episodes, in that order.
        return listOfNotNull(
            database.movieDao().listed(list, PAGE_SIZE, offset).takeIf { type == CategoryEntity.Type.Movie || type == CategoryEntity.Type.MIX },
            database.showDao().listed(list, PAGE_SIZE, offset).takeIf { type == CategoryEntity.Type.Show || type == CategoryEntity.Type.MIX },
            database.episodeDao().listed(list, PAGE_SIZE, offset).takeIf { type == CategoryEntity.Type.Episode || type == CategoryEntity.Type.MIX }
        ).flatten()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
