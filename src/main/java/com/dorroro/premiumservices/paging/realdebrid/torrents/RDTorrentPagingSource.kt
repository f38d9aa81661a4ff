/*
 * Loads torrents for the Paging library one page at a time, running a blocking request on the IO
 * dispatcher and returning any failure as an error result.
 */
package com.dorroro.premiumservices.paging.realdebrid.torrents

import androidx.paging.PagingSource
import androidx.paging.PagingState

import repository.RealDebridApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RDTorrentPagingSource @javax.inject.Inject constructor(private val api: RealDebridApi) : PagingSource<Int, Any>() {
    /**
     * Restarts near the last visible item: one past that page's previous key, or one before its
     * next key.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it) }?.let { it.prevKey?.plus(1) ?: it.nextKey?.minus(1) }
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        return try {
            val page = params.key ?: 1
            val result = withContext(Dispatchers.IO) {
                // Page 3 with a page size of 20 gives offset 40.
                val response =
                    api.service.getTorrents(api.config.pageSize, page, (page - 1) * api.config.pageSize, "active")
                        .execute()
                if (response.isSuccessful) response.body() else null
            }
            // Page 1 has no previous key; an empty page ends paging.
            if (result != null) LoadResult.Page(result,
                prevKey = if ((page - 1) <= 0) null else page - 1,
                nextKey = if (result.isNotEmpty()) page + 1 else null
            )
            else
                LoadResult.Error(Throwable("load error"))
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

}
