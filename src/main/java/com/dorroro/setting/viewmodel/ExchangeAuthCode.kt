/*
 * Completes the Trakt sign-in by exchanging the authorization code for tokens through
 * traktUseCase.
 */
package com.dorroro.setting.viewmodel

import trakt.TraktPreferencesHelper

/**
 * Saves the Trakt tokens, then publishes the response. A failed call, an empty body or a thrown
 * exception saves nothing and leaves accessTokenLiveData unchanged; a thrown exception ends the
 * progress.
 */
suspend fun exchangeAuthCode(model: TraktLoginViewModel, authCode: String){


    try {
        val response = model.traktUseCase.exchangeCodeForAccessToken(authCode)
        // Only a 2xx response with a body counts. The access token, refresh token and expiry then
        // go to preferences together.
        if (response.isSuccessful) {
            response.body()?.let { authorizationResponse ->
                val token = authorizationResponse.access_token
                val refreshToken = authorizationResponse.refresh_token
                val expiresIn = authorizationResponse.expires_in
                // Tokens are persisted before the LiveData update, so observers reacting to it can
                // already read them.
                TraktPreferencesHelper.save(
                    model.preferences,
                    token,
                    refreshToken,
                    expiresIn
                )
                // postValue lets this run off the main thread; observers get the value later, on
                // the main thread.
                model.accessTokenLiveData.postValue(authorizationResponse)
            }
        }
    } catch (e: Exception) {
        // The other paths never post to progressLiveData.
        model.progressLiveData.postValue(false)
    }

}
