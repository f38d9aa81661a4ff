package com.dorroro.setting.viewmodel

suspend fun PremiumizeViewModel.login(apiKey: String) {
    val response = premiumizeUseCase.userInfo(apiKey = apiKey).execute()
    if (response.isSuccessful) {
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
