package com.dorroro.setting.viewmodel

private suspend fun RealDebirdLoginViewModel.getRealDebridDeviceCodeCoroutine() {
    val getDeviceCodeResponse = tokenUseCase.getDeviceCode("YOUR_CLIENT_ID").execute()
    if (getDeviceCodeResponse.isSuccessful) {
        if (getDeviceCodeResponse.body() != null)
            // A failed or empty response posts nothing, so observers get no update.
            deviceCodeLiveData.postValue(getDeviceCodeResponse.body())
    }
}
