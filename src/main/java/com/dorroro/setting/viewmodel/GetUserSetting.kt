package com.dorroro.setting.viewmodel

import traktapi.UsersService

/**
 * Failures leave settingsLiveData unchanged, and exceptions from execute() propagate to the
 * caller.
 */
suspend fun GetUserSetting(model: TraktLoginViewModel){
    val getUser = model.traktUseCase::retrofit
    val response = getUser.invoke().create(UsersService::class.java).settings().execute()
    if (response.isSuccessful) {
        response.body()?.let { settings ->
            model.settingsLiveData.value = settings

        }
    }
}
