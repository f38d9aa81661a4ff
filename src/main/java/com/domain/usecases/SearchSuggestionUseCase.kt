package com.domain.usecases

import androidx.activity.k_2
import java.net.URLEncoder
import javax.inject.Inject
import tmdb.MixedSearchSource

/**
 * Text-only search suggestions for a query: rows of (_ID, title and year, second line, detail
 * address), from TMDB's first page of movie and show matches.
 */
class SearchSuggestionUseCase @Inject constructor(private val searchSource: MixedSearchSource) {
    operator fun invoke(query: String): List<Array<Any?>> = searchSource(1, query).mapIndexed { id, row ->
        arrayOf(
            id,
            "${k_2.k0(row)} ${k_2.p0(row)}",
            k_2.d0(row),
            String.format(
                "mmat://detail/%s/?imdbid=&tmdbid=%s&title=%s&type=%s&season=%s&episode=%s",
                k_2.m0(row), k_2.i0(row)?.tmdbid, URLEncoder.encode(k_2.k0(row), "utf-8"), k_2.m0(row), k_2.j0(row), k_2.X(row)
            )
        )
    }
}
