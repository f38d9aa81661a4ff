/*
 * Reads the Real-Debrid user settings on the IO dispatcher and posts the response body to
 * userInfoLiveData; any thrown exception posts its message to errorMessageLiveData instead.
 */
package com.dorroro.setting.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reads the signed-in Real-Debrid user; a failed request is reported in errorMessageLiveData.
 */
fun RealDebirdLoginViewModel.getUserInfo() {
    viewModelScope.launch(Dispatchers.IO) {
        try {
            getRealDebridUserSettingCoroutine()
        } catch (e: Exception) {
            errorMessageLiveData.postValue(e.message ?: "Login error")
        }
    }
}

private suspend fun RealDebirdLoginViewModel.getRealDebridUserSettingCoroutine() {
    val getUserSettingResponse = loginUseCase.getUserSetting().execute()
    // An unsuccessful response or a null body posts nothing, so neither LiveData changes.
    if (getUserSettingResponse.isSuccessful) {
        if (getUserSettingResponse.body() != null)
            userInfoLiveData.postValue(getUserSettingResponse.body())
    }
}
