package com.dorroro.setting.viewmodel

/**
 * Failures leave settingsLiveData unchanged, and exceptions from execute() propagate to the
 * caller.
 */
suspend fun GetUserSetting(model: TraktLoginViewModel){
    val getUser = model.traktUseCase::users
    val response = getUser.invoke().settings().execute()
    if (response.isSuccessful) {
        response.body()?.let { settings ->
            model.settingsLiveData.postValue(settings)

        }
    }
}
