/*
 * Holds login and token use cases on top of ContextViewModel, which receives the context; the
 * shared preferences are taken but not stored.
 */
package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import debrid.LoginUseCase
import debrid.TokenUseCase
import login.ContextViewModel

class AllDebirdLoginViewModel(
    val loginUseCase: LoginUseCase,
    val tokenUseCase: TokenUseCase,
    sharedPreferences: SharedPreferences, context: Context
) : ContextViewModel(context) {

    override fun buildAuthUrl(): String {
        TODO("Not yet implemented")
    }
}
