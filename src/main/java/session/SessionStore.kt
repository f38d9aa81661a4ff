package session

import android.content.SharedPreferences
import com.uwetrottmann.trakt5.TraktV2
import retrofit2.Retrofit

/**
 * The Trakt client of the signed-in user: its address is the setting "trakt.url", its tokens
 * the ones stored at sign-in.
 */
class SessionStore(private val preferences: SharedPreferences) :
    TraktV2(System.getProperty("trakt.client.id", ""), System.getProperty("trakt.client.secret", ""), "mmat://trakt/auth/callback") {

    override fun accessToken(): String? = preferences.getString("trakt.access_token", null)?.ifEmpty { null }

    override fun refreshToken(): String? = preferences.getString("trakt.refresh_token", null)?.ifEmpty { null }

    override fun retrofitBuilder(): Retrofit.Builder =
        super.retrofitBuilder().baseUrl(System.getProperty("trakt.url", TraktV2.API_URL))
}
