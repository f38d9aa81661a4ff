package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.CategoryUseCases
import com.google.gson.Gson
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Loads categories for the saved "source" and tracks selected and pending entries. Both are
 * written back when the view model is cleared.
 */
@HiltViewModel
class CategoriesTabViewModel @Inject constructor(
    pref: SharedPreferences,
    gson: Gson,
    val categoryUseCase: CategoryUseCases,
    val mvDatabase: MVDatabase,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext val context: Context
) : BaseViewModel() {

    val subCategoriesLiveData = MutableLiveData<List<CategoryEntity>>()
    val categoriesLiveData = MutableLiveData<List<CategoryEntity>>()
    val categoryList = arrayListOf<CategoryEntity>()

    lateinit var currentSource: CategoryEntity.Source

    /**
     * Declared before the init block, whose coroutine may run before the constructor ends.
     */
    val selectedList = arrayListOf<CategoryEntity>()
    val pendingList = arrayListOf<CategoryEntity>()

    init {
        // With no "source" key, nothing loads and currentSource stays uninitialized, so reading it
        // throws UninitializedPropertyAccessException.
        val sourceValue = savedStateHandle.get<Int>("source")
        if (sourceValue != null) {
            val source = CategoryEntity.Source.fromInt(sourceValue)
            currentSource = source
            categoryList.clear()
            viewModelScope.launch(Dispatchers.IO) {
                val categories = mvDatabase.categoryDao().getAllCategoriesNotNone(source)
                if (categories.isNotEmpty()) {
                    // Categories whose url is already in selectedList are left out. An empty query
                    // result leaves categoriesLiveData unchanged.
                    categoriesLiveData.postValue(categories.filter {
                        !selectedList.any { catItem ->
                            it.url == catItem.url
                        }
                    })
                }
                // isCustomCat is compared with == false, so only an explicit false counts.
                selectedList.addAll(categories.filter { it.isChecked && it.isCustomCat == false })
                categoryList.addAll(categories)
                loadCategories(source)
            }
        }
    }

    override fun onCleared() {
        // runs outside viewModelScope, which is already cancelled here
        GlobalScope.launch(Dispatchers.IO) {
            // All added and removed categories are written in a single transaction; insert
            // replaces a stored one and adds one the source offered.
            MVDatabase.getInstance(context).runInTransaction {
                (selectedList + pendingList).forEach { mvDatabase.categoryDao().insert(it) }
            }
        }
    }
}
