/*
 * Fetches settings through the model's use case and posts only a successful, non-null body to
 * settingsLiveData.
 */
package com.dorroro.setting.viewmodel

suspend fun loadUserSettings(model: TraktLoginViewModel){
    val response = model.traktUseCase.users().settings().execute()
    if (response.isSuccessful) {
        response.body()?.let { settings ->
            model.settingsLiveData.postValue(settings)

        }
    }
}
