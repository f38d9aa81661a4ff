/*
 * Hilt-injected view model that keeps an in-memory list of Trakt movies, empty at creation. The
 * session store, preferences and context are constructor parameters only.
 */
package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import com.uwetrottmann.trakt5.entities.BaseMovie
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import session.SessionStore

@HiltViewModel
class TraktSyncViewModel @Inject constructor(
    sessionStore: SessionStore,
    sharedPreferences: SharedPreferences,
    @ApplicationContext context: Context
) : BaseViewModel() {
    val movies = arrayListOf<BaseMovie>()
}
