/*
 * Builds two Retrofit services once per singleton. service adds a bearer header read from
 * preferences, while oauth uses the injected client unchanged.
 */
package repository

import android.content.SharedPreferences
import com.domain.network.api.realdebrid.RealDebridOAuthService
import com.domain.network.api.realdebrid.RealDebridService
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Real-Debrid clients: [service] at the setting "realdebrid.url", signed with the stored
 * access token, and [oauth] at "realdebrid.oauth.url".
 */
@Singleton
class RealDebridApi @Inject constructor(okHttpClient: OkHttpClient, preferences: SharedPreferences) {
    data class Config(val pageSize: Int)

    /**
     * pageSize is always 50 for every instance.
     */
    val config = Config(pageSize = 50)

    /**
     * newBuilder shares the injected client's connection pool and dispatcher while adding the
     * interceptor for this service alone.
     */
    val service: RealDebridService = Retrofit.Builder()
        .baseUrl(System.getProperty("realdebrid.url", "https://api.real-debrid.com/rest/1.0/"))
        .client(okHttpClient.newBuilder().addInterceptor { chain ->
            val token = preferences.getString("realdebird.access_token", null)
            /**
             * The token is read on each request, so a new sign-in or sign-out applies without
             * rebuilding the service.
             */
            val request = chain.request()
            /**
             * With no stored token, or an empty one, the request goes out unchanged.
             */
            chain.proceed(
                if (token.isNullOrEmpty()) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RealDebridService::class.java)

    /**
     * No interceptor here, so these calls never carry the stored token.
     */
    val oauth: RealDebridOAuthService = Retrofit.Builder()
        .baseUrl(System.getProperty("realdebrid.oauth.url", "https://api.real-debrid.com/oauth/v2/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RealDebridOAuthService::class.java)
}
