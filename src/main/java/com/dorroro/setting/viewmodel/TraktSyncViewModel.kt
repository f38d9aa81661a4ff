package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import com.uwetrottmann.trakt5.entities.BaseMovie
import common.BaseViewModel
import trakt.SessionStore

/**
 * The constructor parameters are not stored, and movies starts as an empty mutable list.
 */
class TraktSyncViewModel(
    sessionStore: SessionStore,
    sharedPreferences: SharedPreferences,
    context: Context
) : BaseViewModel() {
    val movies = arrayListOf<BaseMovie>()
}
