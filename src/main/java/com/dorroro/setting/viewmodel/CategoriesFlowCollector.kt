/*
 * Copies each emitted category list into the view model's subCategoriesLiveData as a new mutable
 * list, switching to the main dispatcher because setValue needs the main thread.
 */
package com.dorroro.setting.viewmodel

import com.domain.persistence.entities.CategoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class CategoriesFlowCollector(
    private val model: CategoriesTabViewModel
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) {
        withContext(context = Dispatchers.Main) {
            model.subCategoriesLiveData.value = value.toMutableList()
        }
    }
}
