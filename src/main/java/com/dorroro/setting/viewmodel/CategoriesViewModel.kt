/*
 * Hilt-injected view model with no members of its own. Its preferences, Gson, use cases and
 * database are constructor parameters only and are not stored.
 */
package com.dorroro.setting.viewmodel

import android.content.SharedPreferences
import com.domain.persistence.MVDatabase
import com.domain.usecases.CategoryUseCases
import com.google.gson.Gson
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CategoriesViewModel @Inject constructor(
    pref: SharedPreferences,
    gson: Gson,
    categoryUseCase: CategoryUseCases,
    mvDatabase: MVDatabase
) : BaseViewModel()
