/*
 * Runs a PIN sign-in as soon as the view model is created. getPin asks the API for a PIN and posts
 * it for display, then a child coroutine runs waitForLogin until the user confirms the PIN or it
 * expires. A confirmed PIN yields an API key, which is stored in shared preferences together with
 * the user as Gson JSON before the user is posted. A failed PIN request, a missing account and an
 * expired PIN are reported through error.
 */
package com.dorroro.setting.viewmodel

import alldebrid.AllDebridUseCase
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.domain.network.api.alldebrid.model.ADPin
import com.domain.network.api.alldebrid.model.User
import com.google.gson.Gson
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class AllDebridViewModel @Inject constructor(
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
            loadingCount.postValue((loadingCount.value ?: 0) + 1)
            // Only IOException is turned into null; any other exception escapes this coroutine.
            val response = try {
                allDebridUseCase.api.getPin()
            } catch (e: IOException) {
                null
            }
            if (response != null && response.isSuccessful) {
                // A successful response with no body posts neither a PIN nor an error.
                response.body()?.let { pin ->
                    if (pin.status == "success") {
                        pinLiveData.postValue(pin)
                        // launch starts a child of this coroutine, so the loading count is lowered
                        // below without waiting for the poll. The poll is cancelled along with
                        // viewModelScope.
                        launch { waitForLogin(pin) }
                    } else {
                        error.postValue(Throwable("Can't get PIN code"))
                    }
                }
            } else {
                // A failed request (offline, timed out) gets no PIN either.
                error.postValue(Throwable("Can't get PIN code"))
            }
            loadingCount.postValue((loadingCount.value ?: 0) - 1)
        }
    }

    /**
     * Asks every few seconds, until the PIN expires, whether the user has entered it; then stores
     * the account and its API key and posts the user.
     */
    private suspend fun waitForLogin(pin: ADPin) {
        val check = pin.data.check ?: return
        val code = pin.data.pin ?: return
        // expiresIn is in seconds: with 600, the loop may run for ten minutes, about 120 checks
        // five seconds apart. The first check comes only after the first delay.
        val end = System.currentTimeMillis() + pin.data.expiresIn * 1000L
        while (System.currentTimeMillis() < end) {
            delay(5000)
            val apiKey = try {
                // A key is taken only from an activated PIN. An unactivated PIN, a null body or an
                // IOException all skip to the next round.
                allDebridUseCase.api.checkPin(check, code).body()?.data?.takeIf { it.activated }?.apikey
            } catch (e: IOException) {
                null
            } ?: continue
            val user = try {
                allDebridUseCase.api.getUser(apiKey).body()?.data?.user
            } catch (e: IOException) {
                null
            }
            if (user == null) {
                error.postValue(Throwable("Can't get the AllDebrid account"))
                return
            }
            // commit writes synchronously on this IO thread, so the key and account are stored
            // before userLiveData observers receive the user.
            sharedPreferences.edit()
                .putString("alldebrid.apikey", apiKey)
                .putString("alldebrid-oauth-settings", gson.toJson(user))
                .commit()
            userLiveData.postValue(user)
            return
        }
        error.postValue(Throwable("The PIN has expired"))
    }
}
