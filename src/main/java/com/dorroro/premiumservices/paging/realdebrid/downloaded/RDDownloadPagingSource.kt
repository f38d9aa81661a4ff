/*
 * Pages through the account's downloads with a page number as key, turning each page number into a
 * limit and an offset for the downloads call.
 */
package com.dorroro.premiumservices.paging.realdebrid.downloaded

import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.RealDebridApi
import retrofit2.HttpException

/**
 * The Real-Debrid account's downloads, page by page (pages from 1).
 */
class RDDownloadPagingSource @javax.inject.Inject constructor(private val api: RealDebridApi) : PagingSource<Int, Any>() {
    /**
     * Reopens at the page around the anchor. A neighbouring prevKey of 2 gives 3; on the first
     * page, where prevKey is null, a nextKey of 2 gives 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it) }?.let { it.prevKey?.plus(1) ?: it.nextKey?.minus(1) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        val page = params.key ?: 1
        return try {
            val response = withContext(Dispatchers.IO) {
                // The offset skips earlier pages: with a page size of 50, page 3 starts at item
                // 100.
                api.service.getDownloads(api.config.pageSize, page, (page - 1) * api.config.pageSize).execute()
            }
            val items = response.body()
            if (!response.isSuccessful || items == null) return LoadResult.Error(HttpException(response))
            // An empty page ends the list, and page 1 has no previous key.
            LoadResult.Page(items, prevKey = if (page > 1) page - 1 else null, nextKey = if (items.isNotEmpty()) page + 1 else null)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
