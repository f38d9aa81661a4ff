package com.dorroro.setting.viewmodel

import java.io.IOException

suspend fun PremiumizeViewModel.login(apiKey: String) {
    val response = try {
        premiumizeUseCase.userInfo(apiKey = apiKey).execute()
    } catch (e: IOException) {
        null
    }
    // A failed request (offline, timed out) is a failed login too.
    if (response != null && response.isSuccessful) {
        response.body().also {
            if (it != null) {
                // Both keys are written only for a successful, non-null body; commit writes
                // synchronously.
                preferences.edit().putString("premiumize.clientid", apiKey).commit()
                preferences.edit().putString("premiumize-oauth-settings", gson.toJson(it)).commit()
                userInfoLiveData.postValue(it)
            }
        }
    } else {
        // Posted, like the account above, since the login runs on the IO dispatcher.
        error.postValue(Throwable(message = "Login failed!!!"))
    }
}
