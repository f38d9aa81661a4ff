/*
 * Hilt-injected view model that exposes the shared preferences, the Premiumize use case, Gson and
 * a LiveData holder for account info. The saved state handle is received but not kept, so nothing
 * here survives process death.
 */
package com.dorroro.setting.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import com.google.gson.Gson
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import premiumize.PremiumizeUseCase

@HiltViewModel
class PremiumizeViewModel @Inject constructor(
    val preferences: SharedPreferences,
    savedStateHandle: SavedStateHandle,
    val premiumizeUseCase: PremiumizeUseCase,
    val gson: Gson
) : BaseViewModel() {
    /**
     * Starts empty; login posts the account once the API key is accepted.
     */
    val userInfoLiveData = MutableLiveData<PremiumizeUserInfo>()
}
