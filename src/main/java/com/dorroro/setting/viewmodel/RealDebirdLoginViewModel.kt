/*
 * Builds the browser authorization URL for Real-Debrid sign-in on top of ContextViewModel, using a
 * client id and base URL that system properties can replace. It also holds the login and token use
 * cases and the preferences. It exposes LiveData holders for a device code, a token result and
 * user info.
 */
package com.dorroro.setting.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.domain.network.api.realdebrid.model.RealDebridGetDeviceCodeResult
import com.domain.network.api.realdebrid.model.RealDebridGetTokenResult
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import debrid.LoginUseCase
import debrid.TokenUseCase
import login.ContextViewModel
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import javax.inject.Inject

@HiltViewModel
class RealDebirdLoginViewModel @Inject constructor(
    val loginUseCase: LoginUseCase,
    val tokenUseCase: TokenUseCase,
    val preferences: SharedPreferences,
    @ApplicationContext context: Context
) : ContextViewModel(context) {

    /** The app's client id at Real-Debrid (setting "realdebrid.client.id"). */
    val clientId: String = System.getProperty("realdebrid.client.id", "X245A4XAIBGVM")
    val redirectUri = "mmat://realdebird/auth/callback"
    val deviceCodeLiveData = MutableLiveData<RealDebridGetDeviceCodeResult>()
    val tokenLiveData = MutableLiveData<RealDebridGetTokenResult>()
    val userInfoLiveData = MutableLiveData<RealDebridUserInfor>()

    /**
     * Each call uses a fresh uuid() as state, so two URLs differ even with equal settings. Every
     * query value is URL-encoded as UTF-8; for example, the redirect becomes
     * mmat%3A%2F%2Frealdebird%2Fauth%2Fcallback. UTF-8 is required on every Java platform, so the
     * catch branches only turn the checked exception into an unchecked one. A replacement base URL
     * must end with "/" so that "auth" joins it as a path segment.
     */
    override fun buildAuthUrl(): String {
        val state = uuid()
        return System.getProperty("realdebrid.oauth.url", "https://api.real-debrid.com/oauth/v2/") + "auth" +
                "?client_id=" + try {
            URLEncoder.encode(clientId, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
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
