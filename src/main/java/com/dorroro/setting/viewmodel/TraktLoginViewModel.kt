package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.uwetrottmann.trakt5.entities.AccessToken
import com.uwetrottmann.trakt5.entities.DeviceCode
import com.uwetrottmann.trakt5.entities.Settings
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import login.ContextViewModel
import session.SessionStore
import trakt.TraktPreferencesHelper

/**
 * Exposes the Trakt device code, access token and settings. The auth URL comes from SessionStore
 * with uuid() as its state.
 */
@HiltViewModel
class TraktLoginViewModel @Inject constructor(
    val traktUseCase: SessionStore,
    val preferences: SharedPreferences,
    @ApplicationContext context: Context
) : ContextViewModel(context) {


    val deviceCodeLiveData = MutableLiveData<DeviceCode>()
    val accessTokenLiveData = MutableLiveData<AccessToken>()
    val settingsLiveData = MutableLiveData<Settings>()

    override fun buildAuthUrl(): String = traktUseCase.buildAuthorizationUrl(uuid())

    /** The stored access token, or null when signed out. */
    fun getAccessToken(): String? = preferences.getString("trakt.access_token", null)?.ifEmpty { null }

    fun getDeviceCode() = launchStep { requestDeviceCode(this) }

    fun getUserSetting() = launchStep { loadUserSettings(this) }

    /** Exchanges the code of the browser sign-in; nothing happens without a code. */
    fun fetchAccessTokensAndFinish(code: String?) {
        if (code != null) launchStep { exchangeAuthCode(this, code) }
    }

    /**
     * Asks Trakt every [interval] seconds whether the user has entered the device code; stores
     * the tokens once granted. Ends when Trakt answers anything but "pending" or "slow down".
     */
    fun pollAccessToken(interval: Int, deviceCode: String) = launchStep {
        while (true) {
            delay(interval * 1000L)
            val response = traktUseCase.exchangeDeviceCodeForAccessToken(deviceCode)
            val token = response.body()
            if (response.isSuccessful && token != null) {
                TraktPreferencesHelper.save(preferences, token.access_token, token.refresh_token, token.expires_in)
                accessTokenLiveData.postValue(token)
                return@launchStep
            }
            if (response.code() != 400 && response.code() != 429) {
                progressLiveData.postValue(false)
                return@launchStep
            }
        }
    }

    /** Runs a sign-in step off the main thread; a failed step ends the progress. */
    private fun launchStep(step: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                step()
            } catch (e: Exception) {
                progressLiveData.postValue(false)
            }
        }
    }
}
