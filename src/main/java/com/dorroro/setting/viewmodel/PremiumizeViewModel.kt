package com.dorroro.setting.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import com.google.gson.Gson
import common.BaseViewModel
import premiumize.PremiumizeUseCase

class PremiumizeViewModel(
    val sharedPreferences: SharedPreferences,
    savedStateHandle: SavedStateHandle,
    val premiumizeUseCase: PremiumizeUseCase,
    val gson: Gson
) : BaseViewModel() {
    /**
     * Starts empty; this class itself never posts a value to it.
     */
    val userInfoLiveData = MutableLiveData<PremiumizeUserInfo>()
}
