package com.dorroro.setting.viewmodel

private suspend fun PremiumizeViewModel.premiumizeLoginCoroutine(apiKey: String) {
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
        // Unlike postValue above, assigning value directly needs the main thread.
        errorLiveData.value = Throwable(message = "Login failed!!!")
    }
}
