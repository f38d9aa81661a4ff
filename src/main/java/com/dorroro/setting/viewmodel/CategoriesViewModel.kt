package com.dorroro.setting.viewmodel

import android.content.SharedPreferences
import com.domain.persistence.MVDatabase
import com.domain.usecases.CategoryUseCases
import com.google.gson.Gson
import common.BaseViewModel

/**
 * The constructor parameters are not stored; the class adds nothing to BaseViewModel.
 */
class CategoriesViewModel(
    pref: SharedPreferences,
    gson: Gson,
    categoryUseCase: CategoryUseCases,
    mvDatabase: MVDatabase
) : BaseViewModel()
