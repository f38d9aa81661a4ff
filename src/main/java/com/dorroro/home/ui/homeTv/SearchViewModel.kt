/*
 * Runs a TMDB search through the LoadMixs use case for each query and publishes the outcome:
 * Success data goes to resultsLiveData, which SearchFragment observes, while Loading and Failure
 * go to the BaseViewModel handlers. Only the latest search stays alive, tracked in searchJob.
 */
package com.dorroro.home.ui.homeTv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import resource.Failure
import resource.Loading
import resource.Success
import base.BaseViewModel
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.LoadMixs
import com.domain.usecases.SearchSuggestionUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.AppLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SearchViewModel @Inject constructor(
    searchSuggestionUseCase: SearchSuggestionUseCase,
    private val searchUseCase: LoadMixs
) :BaseViewModel(){
    val queryLiveData = MutableLiveData<String>()
    val resultsLiveData = MutableLiveData<List<EntityBase>>()
    private var searchJob: Job? = null

    fun setQuery(query: String) {
        // Every query asks for page 1 of a MIX category whose source type is Search, with the
        // query text as the category's last argument.
        val parms = LoadMixs.MixParams(
            categoryEntity = CategoryEntity(
                CategoryEntity.Source.TMDB,
                CategoryEntity.Type.MIX,
                0,
                CategoryEntity.SourceType.Search,
                query
            ),
            page = 1
        )
        // A new query ends the previous search, so its late results add no rows.
        searchJob?.cancel()
        searchJob = searchUseCase.invoke(parms).onEach {
            if(it is Loading ) {
                onLoading(it)
            }
            if (it is Failure) {
                onFailure(it.error)
            }
            if (it is Success) {
                // The cast is unchecked, so element types are not verified at this point.
                @Suppress("UNCHECKED_CAST")
                resultsLiveData.value = it.data as List<EntityBase>
            }
        }.launchIn(viewModelScope)

        AppLogger.logger(""+query)
        // queryLiveData is set right after the search is launched, before any result arrives and
        // whether or not the flow later fails.
        queryLiveData.value = query
    }
}
