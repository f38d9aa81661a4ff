/*
 * Asks Trakt for a device code, identified by the app's API key as client id, and posts the code
 * to deviceCodeLiveData.
 */
package com.dorroro.setting.viewmodel

import com.uwetrottmann.trakt5.entities.ClientId

/**
 * Exceptions from the blocking execute() reach the caller. A failed or empty response leaves
 * deviceCodeLiveData unchanged.
 */
suspend fun requestDeviceCode(model: TraktLoginViewModel){
    // execute() blocks the calling thread, so callers pick a background dispatcher.
    val response = model.traktUseCase.authentication().generateDeviceCode(ClientId().apply {
        client_id = model.traktUseCase.apiKey()
        }
    ).execute()
    if (response.isSuccessful) {
        response.body()?.let { deviceCode ->
            model.deviceCodeLiveData.postValue(deviceCode)
        }
    }

}
