package com.domain.network.api.openSubtitle.models

/** A page of OpenSubtitles' search results. */
data class SubtitlesResponse(val total_pages: Int, val total_count: Int, val page: Int, val data: List<Data>)
