/*
 * Shows a Leanback search screen: typed or submitted text goes to SearchViewModel, whose result
 * list is split into a movie row and a show row, and a click on a poster opens a detail deep link.
 * The fragment is its own result provider and click listener, both set in onCreate, while the
 * result observer follows the view lifecycle from onViewCreated. Rows are cleared on every query,
 * because each result emission appends two rows rather than replacing them.
 */
package com.dorroro.home.ui.homeTv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.leanback.app.SearchSupportFragment
import app.ui.ViewHelpers
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.presenters.PosterPresenter
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity
import dagger.hilt.android.AndroidEntryPoint
import logging.AppLogger
import java.net.URLEncoder

@AndroidEntryPoint
class SearchFragment:
    SearchSupportFragment(),
    SearchSupportFragment.SearchResultProvider,
    OnItemViewClickedListener{

    /**
     * Holds the ListRows handed to the search framework through getResultsAdapter.
     */
    private val resultsAdapter = ArrayObjectAdapter(ListRowPresenter())

    private val viewModel: SearchViewModel by viewModels()

    override fun getResultsAdapter(): ArrayObjectAdapter {
        return resultsAdapter
    }

    override fun onQueryTextChange(newQuery: String): Boolean {
        AppLogger.logger(""+newQuery)

        // Clearing first means an empty query leaves the screen blank, and a new query never shows
        // the previous rows above its own.
        if (resultsAdapter.size() != 0) {
            resultsAdapter.clear()
        }
        // Empty text and the literal "nil" clear the rows but start no search.
        if (!TextUtils.isEmpty(newQuery) && newQuery != "nil") {
            viewModel.setQuery(newQuery)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        AppLogger.logger(""+query)
        if (resultsAdapter.size() != 0) {
            resultsAdapter.clear()
        }
        // Unlike onQueryTextChange, submit does not skip "nil".
        if (!TextUtils.isEmpty(query)) {
            viewModel.setQuery(query)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSearchResultProvider(this)

        // Bindings
        setOnItemViewClickedListener(this)
   }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission builds fresh row adapters and appends a Movies row and then a Shows row,
        // both added even when empty; for example, three movies and no shows give a row of three
        // posters and an empty Shows row.
        viewModel.resultsLiveData.observe(viewLifecycleOwner){ result ->
            val movies:List<EntityBase> = result.filter {
                it is MovieEntity
            }
            val movieListRowAdapter =
                ArrayObjectAdapter(PosterPresenter(requireActivity()))
            movieListRowAdapter.setItems(movies, ItemDiffCallback());
            val movieHeader = HeaderItem("Movies :")
            resultsAdapter.add(ListRow(movieHeader, movieListRowAdapter))

            val shows:List<EntityBase> = result.filter {
                it is ShowEntity
            }
            val showListRowAdapter =
                ArrayObjectAdapter(PosterPresenter(requireActivity()))
            showListRowAdapter.setItems(shows, ItemDiffCallbackAlt());
            val showHeader = HeaderItem("Shows :")
            resultsAdapter.add(ListRow(showHeader, showListRowAdapter))
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        if (item is EntityBase) {
            // The title is URL-encoded so spaces or & in it do not split the query, imdbid stays
            // empty, and the type name fills both the path and the type parameter.
            val link: String = String.format(
                "mmat://detail/%s/?imdbid=&tmdbid=%s&title=%s&type=%s&season=%s&episode=%s",
                ViewHelpers.typeName(item),
                item.ids?.tmdbid,
                URLEncoder.encode(ViewHelpers.displayTitle(item), "utf-8"),
                ViewHelpers.typeName(item),
                ViewHelpers.season(item),
                ViewHelpers.episodeNumber(item)
            )
            val playIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // CLEAR_TOP removes activities above an existing instance of the target in the task
            // instead of stacking another one.
            playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ContextCompat.startActivity(requireContext(), playIntent, null)
        }
    }
}
