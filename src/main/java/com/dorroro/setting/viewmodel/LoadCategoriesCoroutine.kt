/*
 * Starts a background sync of one source's categories, then, in the view model's scope, merges the
 * Movie, Show and MIX use-case flows into categoriesLiveData while following that source's stored
 * rows into subCategoriesLiveData. Success results are appended to categoryList, while Failure and
 * Loading results are handed to onFailure and onLoading.
 */
package com.dorroro.setting.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.CategoryUseCases
import com.dorroro.workers.sync.LoadCategories
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import resource.Failure
import resource.Loading
import resource.Success

/**
 * Loads the categories [source] offers, and has them stored; then follows the stored ones of
 * that source.
 */
fun CategoriesTabViewModel.loadCategories(source: CategoryEntity.Source) {
    // The LoadCategories work stores what the source offers, which the tab's count follows.
    WorkManager.getInstance(context).enqueueUniqueWork(
        "load_categories_${source.name}", ExistingWorkPolicy.KEEP,
        OneTimeWorkRequestBuilder<LoadCategories>().setInputData(workDataOf(LoadCategories.KEY_SOURCE to source.i)).build()
    )
    // The coroutine stays suspended in collect for as long as the database flow emits, so it runs
    // in its own launch rather than blocking this call.
    viewModelScope.launch { loadCategoriesCoroutine(source) }
}

private suspend fun CategoriesTabViewModel.loadCategoriesCoroutine(source: CategoryEntity.Source) {
    // merge interleaves the three flows in arrival order, so results for the three types can come
    // in any order.
    listOf(
        categoryUseCase(CategoryUseCases.Params(source = source, type = CategoryEntity.Type.Movie)),
        categoryUseCase(CategoryUseCases.Params(source = source, type = CategoryEntity.Type.Show)),
        categoryUseCase(CategoryUseCases.Params(source = source, type = CategoryEntity.Type.MIX))
    ).merge()
        .onEach { result ->
            if (result is Success) {
                // categoryList is only appended to here, so each Success adds its rows to those
                // already there, across all three types.
                categoryList.addAll(result.data as List<CategoryEntity>)
                categoriesLiveData.value = categoryList
            }
            if (result is Failure) {
                onFailure(result.error)
            }
            if (result is Loading) {
                onLoading(result)
            }
        }
        .launchIn(scope = viewModelScope)

    mvDatabase.categoryDao().getBySource(source = source)
        .collect(CategoriesFlowCollector(this))
}
