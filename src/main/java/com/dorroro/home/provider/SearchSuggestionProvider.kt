/*
 * Serves search suggestions to the Android search framework from a recent-suggestions provider.
 * Each query call first pulls its dependencies through a Hilt entry point and then picks a source.
 * On leanback devices, or when the include-adult preference is off, it builds image-bearing rows
 * from a mixed search. Otherwise it returns rows from the suggestion use case. Mixed-search rows
 * carry a deep-link URI in the intent data column, built from the entity's type, ids, title,
 * season and episode.
 */
package com.dorroro.home.provider

import android.app.SearchManager
import android.content.SearchRecentSuggestionsProvider
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import app.ui.ViewHelpers
import images.ImageUrls
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.usecases.SearchSuggestionUseCase
import tmdb.MixedSearchSource
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.net.URLEncoder

class SearchSuggestionProvider : SearchRecentSuggestionsProvider() {
    /**
     * These three fields are assigned anew on every query call, so calling buildSearchCursor
     * before the first query would hit an uninitialized lateinit property.
     */
    lateinit var searchSuggestion: SearchSuggestionUseCase
    lateinit var searchMixOnTmdb: MixedSearchSource
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(): Boolean {
        // Registers the authority as the package name plus .searchSuggestion in queries-only mode;
        // this must happen before super.onCreate(), which rejects a provider that has not been
        // configured.
        setupSuggestions("${context?.packageName}.searchSuggestion", DATABASE_MODE_QUERIES)
        return super.onCreate()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // Without a context the provider cannot reach the Hilt graph, so the call fails instead of
        // returning an empty cursor.
        val appContext = context?.applicationContext ?: throw IllegalStateException()
        val hiltEntryPoint = EntryPointAccessors.fromApplication(appContext, SuggestionEntryPoint::class.java)

        searchSuggestion = hiltEntryPoint.searchSuggestionUseCase()
        searchMixOnTmdb = hiltEntryPoint.mixedSearchSource()
        sharedPreferences = hiltEntryPoint.sharedPreferences()

        // Only the first selection argument is read as the query. With no selection args the
        // method returns null, and an empty array would throw on index 0.
        selectionArgs?.let { args ->
            val query = args[0]
            // TV devices always use the mixed search
            if (context?.let { it.packageManager.hasSystemFeature("android.software.leanback") } == true) {
                return buildSearchCursor(query)
            }

            // On this path the rows have no image column.
            if (sharedPreferences.getBoolean("pref_include_adult", false)) {
                val cursor = MatrixCursor(
                    arrayOf(
                        BaseColumns._ID,
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA
                    )
                )
                // Each item from the use case is added as one whole row, so its values must line
                // up with the four columns above, in the same order.
                searchSuggestion(query).forEach { cursor.addRow(it) }
                return cursor
            }

            return buildSearchCursor(query)
        }

        return null
    }


    fun buildSearchCursor(query: String): MatrixCursor {
        val cursor = MatrixCursor(
            arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
            )
        )

        // An empty query returns a cursor with the five columns but no rows, and the search is
        // never called.
        if (query.isEmpty()) {
            return cursor
        }

        // Requests page 1 with every occurrence of the text movies removed from the query. The id
        // is the index in the result list, so skipped rows leave gaps: results 0, 1 and 2, where 1
        // lacks a backdrop, give _ID values 0 and 2.
        searchMixOnTmdb(1, query.replace("movies", "")).forEachIndexed { id, row ->
            val intentUri = "mmat://detail/%s/?imdbid=&tmdbid=%s&title=%s&type=%s&season=%s&episode=%s"
            // The type name fills both the path segment and the type parameter, imdbid is left
            // empty, and only the title is URL-encoded as UTF-8.
            val intentData = String.format(
                intentUri,
                ViewHelpers.typeName(row),
                ViewHelpers.ids(row)?.tmdbid,
                URLEncoder.encode(ViewHelpers.displayTitle(row), "utf-8"),
                ViewHelpers.typeName(row),
                ViewHelpers.season(row),
                ViewHelpers.episodeNumber(row),
            )

            // Rows without a backdrop are skipped
            val bgImage = when (row) {
                is MovieEntity -> row.general.backdrop
                is ShowEntity -> row.general.backdrop
                is EpisodeEntity -> row.general.backdrop
                else -> null
            } ?: return@forEachIndexed

            // Values follow the cursor's column order: index, display title and year joined by a
            // space, overview, backdrop URL at width 400, then the deep link.
            cursor.addRow(
                arrayOf(
                    id,
                    "${ViewHelpers.displayTitle(row)} ${ViewHelpers.year(row)}",
                    ViewHelpers.overview(row),
                    ImageUrls.withWidth(400, bgImage),
                    intentData
                )
            )
        }

        return cursor
    }


    /**
     * Lets the provider, which Hilt does not inject, fetch these singleton-scoped bindings from
     * the application component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SuggestionEntryPoint {
        fun searchSuggestionUseCase(): SearchSuggestionUseCase
        fun mixedSearchSource(): MixedSearchSource
        fun sharedPreferences(): SharedPreferences
    }
}
