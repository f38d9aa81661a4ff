/*
 * Builds, without running, the Real-Debrid OAuth calls for the device sign-in, and reads back the
 * access token that addRealDebridAccountSettings stored under the same key.
 */
package debrid

import android.content.SharedPreferences
import com.domain.network.api.realdebrid.model.RealDebridCredentials
import com.domain.network.api.realdebrid.model.RealDebridGetDeviceCodeResult
import com.domain.network.api.realdebrid.model.RealDebridGetTokenResult
import javax.inject.Inject
import repository.RealDebridApi
import retrofit2.Call

/**
 * Real-Debrid's device sign-in steps, and the access token stored after it.
 */
class TokenUseCase @Inject constructor(
    private val api: RealDebridApi,
    private val preferences: SharedPreferences
) {
    fun getDeviceCode(clientId: String): Call<RealDebridGetDeviceCodeResult> = api.oauth.getDeviceCode(clientId)

    /**
     * Takes the device code from getDeviceCode's result; each call asks only once, so any waiting
     * for the user is left to the caller.
     */
    fun checkAuth(clientId: String, deviceCode: String): Call<RealDebridCredentials> =
        api.oauth.getCredentials(clientId, deviceCode)

    fun getToken(params: Map<String, String?>): Call<RealDebridGetTokenResult> = api.oauth.getToken(params)

    /** The stored access token; null or empty when signed out. */
    fun getToken(): String? = preferences.getString("realdebird.access_token", null)
}
