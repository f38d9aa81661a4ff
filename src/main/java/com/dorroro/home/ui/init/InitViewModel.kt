/*
 * Exposes a mutable LiveData of category entities, which holds no value until a list is posted to
 * it; the constructor parameters are not kept as properties.
 */
package com.dorroro.home.ui.init

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.CategoryUseCases

class InitViewModel(
    stateHandle: SavedStateHandle,
    mvDatabase: MVDatabase,
    categoryUseCases: CategoryUseCases?
) : BaseViewModel() {
    val categoryList = MutableLiveData<List<CategoryEntity>>()

}
