package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.domain.network.api.realdebrid.model.RealDebridGetDeviceCodeResult
import com.domain.network.api.realdebrid.model.RealDebridGetTokenResult
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import debrid.LoginUseCase
import debrid.TokenUseCase
import login.ContextViewModel
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Builds the Real-Debrid OAuth authorization URL and exposes the device code, token and user info
 * to observers.
 */
class RealDebirdLoginViewModel(
    val loginUseCase: LoginUseCase,
    val tokenUseCase: TokenUseCase,
    val sharedPreferences: SharedPreferences,
    context: Context
) : ContextViewModel(context) {

    val clientId = "YOUR_CLIENT_ID"
    val redirectUri = "mmat://realdebird/auth/callback"
    val deviceCodeLiveData = MutableLiveData<RealDebridGetDeviceCodeResult>()
    val tokenLiveData = MutableLiveData<RealDebridGetTokenResult>()
    val userInfoLiveData = MutableLiveData<RealDebridUserInfor>()

    /**
     * Each parameter is URL-encoded. For example, the redirect URI becomes
     * "mmat%3A%2F%2Frealdebird%2Fauth%2Fcallback".
     */
    override fun buildAuthUrl(): String {
        // An OAuth state value lets the callback be matched to this request.
        val state = uuid()
        return "https://api.real-debrid.com/oauth/v2/auth" +
                "?client_id=" + try {
            URLEncoder.encode(clientId, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw UnsupportedOperationException(e)
        } +
                "&redirect_uri=" + try {
            URLEncoder.encode(redirectUri, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw UnsupportedOperationException(e)
        } +
                "&response_type=code" +
                "&state=" + try {
            URLEncoder.encode(state, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw UnsupportedOperationException(e)
        }
    }
}
