/*
 * Requests a Real-Debrid device code on the IO dispatcher and posts the response body to
 * deviceCodeLiveData; any thrown exception posts its message to errorMessageLiveData instead.
 */
package com.dorroro.setting.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Asks Real-Debrid for a device code; a failed request is reported in errorMessageLiveData.
 */
fun RealDebirdLoginViewModel.getDeviceCode() {
    viewModelScope.launch(Dispatchers.IO) {
        try {
            getRealDebridDeviceCodeCoroutine()
        } catch (e: Exception) {
            errorMessageLiveData.postValue(e.message ?: "Login error")
        }
    }
}

private suspend fun RealDebirdLoginViewModel.getRealDebridDeviceCodeCoroutine() {
    val getDeviceCodeResponse = tokenUseCase.getDeviceCode(clientId).execute()
    // An unsuccessful response or a null body posts nothing, so neither LiveData changes.
    if (getDeviceCodeResponse.isSuccessful) {
        if (getDeviceCodeResponse.body() != null)
            deviceCodeLiveData.postValue(getDeviceCodeResponse.body())
    }
}
