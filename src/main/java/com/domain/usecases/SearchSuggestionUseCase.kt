package com.domain.usecases

import app.ui.ViewHelpers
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
            "${ViewHelpers.displayTitle(row)} ${ViewHelpers.year(row)}",
            ViewHelpers.overview(row),
            String.format(
                "mmat://detail/%s/?imdbid=&tmdbid=%s&title=%s&type=%s&season=%s&episode=%s",
                ViewHelpers.typeName(row), ViewHelpers.ids(row)?.tmdbid, URLEncoder.encode(ViewHelpers.displayTitle(row), "utf-8"), ViewHelpers.typeName(row), ViewHelpers.season(row), ViewHelpers.episodeNumber(row)
            )
        )
    }
}
