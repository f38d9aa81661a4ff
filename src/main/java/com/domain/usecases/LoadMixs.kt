/*
 * Turns a category and page number into a list of entities, choosing a branch first by the
 * category's source type and then by its source. execute calls loadItems and emits the list as
 * Success. loadItems sends TMDB discovery and Trakt lists to fetchEntities, local storage to
 * fetchLocal, and search to fetchGenres. Each fetch handles one page, passed through unchanged
 * from MixParams.
 */
package com.domain.usecases

import com.core.domain.base.BaseInteractor
import com.core.domain.base.UseCaseParams
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.local.LocalSource
import com.domain.usecases.trakt.TraktSource
import com.uwetrottmann.tmdb2.entities.DiscoverFilter
import user.UserProfile
import com.uwetrottmann.tmdb2.services.DiscoverService
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import resource.Success
import tmdb.MixedSearchSource
import com.domain.persistence.entities.EntityBase
import network.TmdbClient
import javax.inject.Inject

class LoadMixs @Inject constructor(
    private val traktSource: TraktSource,
    private val tmdbClient: TmdbClient,
    private val searchSource: MixedSearchSource,
    private val localSource: LocalSource,
    pagingConfig: androidx.paging.PagingConfig,
    profile: UserProfile
) : BaseInteractor<List<EntityBase>, LoadMixs.MixParams>() {

    override suspend fun execute(
        flow: FlowCollector<Resource<List<EntityBase>>>,
        params: MixParams
    ) {
        val data = loadItems(params)
        flow.emit(Success(data))
    }

    /**
     * Loading a paginable content.
     */
    suspend fun loadItems(params: MixParams): List<EntityBase> {
        val category = params.categoryEntity
        // The when has no else, so it must cover every SourceType, and a new type forces a branch
        // here. Each target method serves two types.
        return when (category.sourceType) {
            CategoryEntity.SourceType.MIXS, CategoryEntity.SourceType.Genre ->
                TODO("Not belong to LoadMixs")
            CategoryEntity.SourceType.TMDB_OR_TRAKT, CategoryEntity.SourceType.FeatureList ->
                fetchEntities(category, params.page)
            CategoryEntity.SourceType.LOCAL, CategoryEntity.SourceType.Generic ->
                fetchLocal(category, params.page)
            CategoryEntity.SourceType.TMDB_GENRES, CategoryEntity.SourceType.Search ->
                fetchGenres(category, params.page)
        }
    }

    /**
     * Fetch show, movie or episode entities.
     */
    private suspend fun fetchEntities(
        entity: CategoryEntity,
        page: Int
    ): List<EntityBase> {
        // The TMDB path returns this list directly. The Trakt path returns it only after mapping.
        val data = mutableListOf<EntityBase>()

        when (entity.source) {
            CategoryEntity.Source.TMDB -> {
                // A DiscoverService is built from the client's Retrofit instance on every call.
                val discover = tmdbClient.retrofit().create(DiscoverService::class.java)
                // The arguments are positional: page is the eighth, and the category id, wrapped
                // in a DiscoverFilter, is the fifteenth. execute() runs the request synchronously.
                val results = discover
                    .discoverTv(
                        null, null, null, null, null, null, null,
                        page,
                        null, null, null, null, null, null,
                        DiscoverFilter(entity.id),
                        null, null, null, null, null, null, null, null, null, null, null, null
                    )
                    .execute()

                // A failed HTTP response leaves the list empty instead of throwing. Every result
                // becomes a ShowEntity, since only the TV discover endpoint is queried.
                if (results.isSuccessful) {
                    results.body()?.results?.forEach {
                        data.add(ShowEntity.fromTmdbShow(it))
                    }
                }
            }
            CategoryEntity.Source.TRAKT -> {
                val response = traktSource.api
                    .lists()
                    .listItems(
                        id = entity.id,
                        page = page,
                        extended = traktSource.extended
                    )
                    .execute()

                if (response.isSuccessful) {
                    response.body()?.forEach {
                        // Items whose type is not movie, show or episode are dropped, so the list
                        // can be shorter than the page Trakt returned.
                        when (it.type) {
                            "movie" -> data.add(MovieEntity.fromTraktMovie(it.movie))
                            "show" -> data.add(ShowEntity.fromTraktShow(it.show))
                            "episode" -> data.add(EpisodeEntity.fromTraktFeatureList(it.episode))
                        }
                    }
                }
                // The mapper still runs when the response failed, receiving the empty list.
                return traktSource.mapper.map(data)
            }
            else -> TODO()
        }

        return data
    }


    private suspend fun fetchLocal(entity: CategoryEntity, page: Int): List<EntityBase> {
        return when (entity.source) {
            CategoryEntity.Source.TMDB -> TODO()
            CategoryEntity.Source.TRAKT -> TODO()
            CategoryEntity.Source.TVDB -> TODO()
            CategoryEntity.Source.IMDB -> TODO()
            // LocalSource.fetch receives the whole category along with the page.
            CategoryEntity.Source.LOCAL -> localSource.fetch(entity, page)
        }
    }

    private fun fetchGenres(entity: CategoryEntity, page: Int): List<EntityBase> {
        return when (entity.source) {
            // The mixed search source gets the page and the category name, not its id.
            CategoryEntity.Source.TMDB -> searchSource(page, entity.name)
            else -> throw NotImplementedError()
        }
    }

    /**
     * The category decides both the branch and the remote id or name used. page only selects which
     * page each fetch loads.
     */
    data class MixParams(val categoryEntity: CategoryEntity, val page: Int) : UseCaseParams
}
