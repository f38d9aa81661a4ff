/*
 * Polls Real-Debrid on the IO dispatcher for the user's approval of a device code, waiting
 * interval seconds before each try. Once checkAuth returns credentials, they are stored, exchanged
 * together with the device code for tokens, and the tokens are saved via
 * addRealDebridAccountSettings and posted to tokenLiveData. The loop ends only when an access
 * token is found in preferences; a thrown exception ends it too and posts its message.
 */
package com.dorroro.setting.viewmodel

import androidx.lifecycle.viewModelScope
import debrid.addRealDebridAccountSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Polls Real-Debrid until the user has approved [deviceCode], then stores the tokens; a missing
 * code or a failed request is reported in errorMessageLiveData.
 */
fun RealDebirdLoginViewModel.checkAccessToken(interval: Int, deviceCode: String?) {
    // Checked on the calling thread, so value is set directly instead of posted; null and empty
    // codes both stop here before any request.
    if (deviceCode.isNullOrEmpty()) {
        errorMessageLiveData.value = "No device code"
        return
    }
    viewModelScope.launch(Dispatchers.IO) {
        try {
            pollRealDebridAccessTokenCoroutine(interval, deviceCode)
        } catch (e: Exception) {
            errorMessageLiveData.postValue(e.message ?: "Login error")
        }
    }
}

private suspend fun RealDebirdLoginViewModel.pollRealDebridAccessTokenCoroutine(
    interval: Int,
    deviceCode: String
) {
    // The first check waits a full interval; with interval 5, the first request goes out after
    // 5000 ms.
    delay(timeMillis = interval * 1000L)
    // Poll until an access token has been stored.
    while (true) {
        val checkAuthResponse = tokenUseCase.checkAuth(clientId, deviceCode).execute()
        if (checkAuthResponse.isSuccessful) {
            if (checkAuthResponse.body() != null) {
                val clientId = checkAuthResponse.body()!!.client_id
                val clientSecret = checkAuthResponse.body()!!.client_secret
                preferences.edit().putString("realdebird.clientid", clientId).commit()
                preferences.edit().putString("realdebird.clientsecret", clientSecret).commit()

                val getTokenResponse = tokenUseCase.getToken(
                    params = mapOf(
                        "client_id" to clientId,
                        "client_secret" to clientSecret,
                        "code" to deviceCode,
                        "grant_type" to "http://oauth.net/grant_type/device/1.0"
                    )
                ).execute()

                if (getTokenResponse.isSuccessful) {
                    if (getTokenResponse.body() != null) {
                        val access_token = getTokenResponse.body()!!.access_token!!
                        val refresh_token = getTokenResponse.body()!!.refresh_token!!
                        addRealDebridAccountSettings(
                            preferences,
                            access_token,
                            refresh_token,
                            getTokenResponse.body()!!.expires_in
                        )
                        tokenLiveData.postValue(getTokenResponse.body())
                    }
                }
            }
        }
        // The exit test reads preferences, not the responses, so an access token already stored
        // ends the loop even if this round's requests failed.
        if (!preferences.getString("realdebird.access_token", null).isNullOrEmpty()) {
            return
        }
        delay(timeMillis = interval * 1000L)
    }
}
