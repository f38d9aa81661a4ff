/*
 * Extends trakt-java's TraktV2 so that its services read tokens from preferences and point at a
 * configurable base URL. signer signs every network request.
 */
package session

import android.content.SharedPreferences
import com.uwetrottmann.trakt5.TraktV2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The Trakt client of the signed-in user: its address is the setting "trakt.url", its tokens
 * the ones stored at sign-in.
 */
class SessionStore(private val preferences: SharedPreferences) :
    TraktV2(System.getProperty("trakt.client.id", ""), System.getProperty("trakt.client.secret", ""), "mmat://trakt/auth/callback") {

    /**
     * Signs each request with the app's key and the user's token. trakt-java's own interceptor
     * signs only requests to Trakt's hosts, and the setting may name another one.
     */
    val signer = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .header("trakt-api-key", apiKey())
            .header("trakt-api-version", "2")
        // Read from preferences on each request, so a new sign-in applies at once.
        val token = accessToken()
        if (token != null && chain.request().header("Authorization") == null) request.header("Authorization", "Bearer $token")
        chain.proceed(request.build())
    }

    /**
     * An empty stored string counts as no token, the same as a missing key.
     */
    override fun accessToken(): String? = preferences.getString("trakt.access_token", null)?.ifEmpty { null }

    override fun refreshToken(): String? = preferences.getString("trakt.refresh_token", null)?.ifEmpty { null }

    /**
     * The property overrides only the base URL, and everything else keeps TraktV2's builder
     * settings.
     */
    override fun retrofitBuilder(): Retrofit.Builder =
        super.retrofitBuilder().baseUrl(System.getProperty("trakt.url", TraktV2.API_URL))

    override fun setOkHttpClientDefaults(builder: OkHttpClient.Builder) {
        super.setOkHttpClientDefaults(builder)
        // As a network interceptor, signer runs on every redirect hop too, not only once per call.
        builder.addNetworkInterceptor(signer)
    }
}
