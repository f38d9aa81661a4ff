package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.uwetrottmann.trakt5.entities.AccessToken
import com.uwetrottmann.trakt5.entities.DeviceCode
import com.uwetrottmann.trakt5.entities.Settings
import login.ContextViewModel
import trakt.SessionStore

/**
 * Exposes the Trakt device code, access token and settings. The auth URL comes from SessionStore
 * with uuid() as its state.
 */
class TraktLoginViewModel(
    val traktUseCase: SessionStore,
    val sharedPreferences: SharedPreferences,
    context: Context
) : ContextViewModel(context) {


    val deviceCodeLiveData = MutableLiveData<DeviceCode>()
    val accessTokenLiveData = MutableLiveData<AccessToken>()
    val settingsLiveData = MutableLiveData<Settings>()

    override fun buildAuthUrl(): String = traktUseCase.getAuthUrl(uuid())

}
