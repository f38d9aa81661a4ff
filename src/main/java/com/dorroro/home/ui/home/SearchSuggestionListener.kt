/*
 * Handles a click on a SearchView suggestion. It reads SUGGEST_COLUMN_INTENT_DATA from the
 * adapter's cursor, navigates there as a deep link, then clears and collapses the search box.
 */
package com.dorroro.home.ui.home

import android.app.SearchManager
import android.net.Uri
import androidx.appcompat.widget.SearchView
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.fragment.findNavController
import navigation.NavigationHelper

/**
 * Opens the detail screen of the search suggestion picked in the home screen's SearchView, by its
 * mmat://detail/... address.
 */
class SearchSuggestionListener(private val fragment: HomeFragment) : SearchView.OnSuggestionListener {
    /**
     * Returning false leaves selection to SearchView's default behaviour.
     */
    override fun onSuggestionSelect(position: Int): Boolean = false

    override fun onSuggestionClick(position: Int): Boolean {
        // Every early false hands the click back to SearchView's default handling. This covers no
        // cursor, a bad position, a missing column and a null value.
        val cursor = fragment.searchView.suggestionsAdapter?.cursor ?: return false
        if (!cursor.moveToPosition(position)) return false
        val column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)
        val link = if (column >= 0) cursor.getString(column) else null
        link ?: return false
        NavigationHelper.navigateToDeepLink(fragment.findNavController(), NavDeepLinkRequest(Uri.parse(link), null, null))
        // The query is cleared and the view iconified only after a successful navigation.
        fragment.searchView.setQuery("", false)
        fragment.searchView.isIconified = true
        return true
    }
}
