package com.dorroro.setting.viewmodel

import alldebrid.AllDebridUseCase
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.network.api.alldebrid.model.ADPin
import com.domain.network.api.alldebrid.model.User
import com.google.gson.Gson
import common.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Requests a PIN as soon as it is created and exposes the PIN and the user to observers.
 */
class AllDebridViewModel(
    val sharedPreferences: SharedPreferences,
    savedStateHandle: SavedStateHandle,
    val allDebridUseCase: AllDebridUseCase,
    val gson: Gson
) : BaseViewModel() {
    val userLiveData = MutableLiveData<User>()
    val pinLiveData = MutableLiveData<ADPin>()

    init {
        getPin()
    }

    private fun getPin() {
        viewModelScope.launch(Dispatchers.IO) {
            // count of requests in progress
            loadingLiveData.postValue((loadingLiveData.value ?: 0) + 1)
            val response = allDebridUseCase.api.getPin()
            if (response.isSuccessful) {
                // A successful response with a null body posts neither a PIN nor an error.
                response.body()?.let { pin ->
                    if (pin.status == "success") {
                        pinLiveData.postValue(pin)
                    } else {
                        errorLiveData.postValue(Throwable("Can't get PIN code"))
                    }
                }
            } else {
                errorLiveData.postValue(Throwable("Can't get PIN code"))
            }
            // Balances the increment above so the loading count returns to its earlier value.
            loadingLiveData.postValue((loadingLiveData.value ?: 0) - 1)
        }
    }
}
