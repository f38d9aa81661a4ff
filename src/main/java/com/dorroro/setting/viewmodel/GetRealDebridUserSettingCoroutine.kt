package com.dorroro.setting.viewmodel

private suspend fun RealDebirdLoginViewModel.getRealDebridUserSettingCoroutine() {
    val getUserSettingResponse = loginUseCase.getUserSetting().execute()
    if (getUserSettingResponse.isSuccessful) {
        if (getUserSettingResponse.body() != null)
            // A failed or empty response posts nothing and reports no error.
            userInfoLiveData.postValue(getUserSettingResponse.body())
    }
}
