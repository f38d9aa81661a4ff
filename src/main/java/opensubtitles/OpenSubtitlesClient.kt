/*
 * Wraps the OpenSubtitles REST interface in one Retrofit client per app component. Every request
 * passes through an interceptor that adds the API key, user agent and JSON accept headers, plus
 * the user's bearer token when one is stored. The methods only return calls; the caller executes
 * or enqueues them.
 */
package opensubtitles

import android.content.SharedPreferences
import com.domain.network.api.openSubtitle.OpenSubtitlesApi
import com.domain.network.api.openSubtitle.models.DownloadRequest
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.network.api.openSubtitle.models.LanguagesResponse
import com.domain.network.api.openSubtitle.models.LoginRequest
import com.domain.network.api.openSubtitle.models.LoginResponse
import com.domain.network.api.openSubtitle.models.SubtitlesResponse
import com.domain.network.api.openSubtitle.models.UserInfoResponse
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The OpenSubtitles client at the setting "opensubtitles.url", with the app's API key (setting
 * "opensubtitles.api.key") and the signed-in user's token.
 */
@Singleton
class OpenSubtitlesClient @Inject constructor(okHttpClient: OkHttpClient, preferences: SharedPreferences) {
    /**
     * newBuilder shares the app OkHttpClient's connection pool and dispatcher while adding this
     * interceptor only to these requests; the converter uses its own Gson, not the injected one.
     */
    private val api: OpenSubtitlesApi = Retrofit.Builder()
        .baseUrl(System.getProperty("opensubtitles.url", "https://api.opensubtitles.com/api/v1/"))
        .client(okHttpClient.newBuilder().addInterceptor { chain ->
            val builder = chain.request().newBuilder()
                .header("Api-Key", System.getProperty("opensubtitles.api.key", ""))
                .header("User-Agent", "SStream v1")
                .header("Accept", "application/json")
            // The token is read on every request, so signing in or out applies to the next call
            // without rebuilding the client.
            val token = preferences.getString("pref_open_subtitle_access_token", null)
            // Without a stored token, the request goes out with only the API key.
            if (!token.isNullOrEmpty()) builder.header("Authorization", "Bearer $token")
            chain.proceed(builder.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OpenSubtitlesApi::class.java)

    /**
     * Login goes through the same interceptor, so it carries a token header only if one is still
     * stored.
     */
    fun login(request: LoginRequest): Call<LoginResponse> = api.login(request)

    /** The signed-in user's account. */
    fun service(): Call<UserInfoResponse> = api.userInfo()

    fun languages(): Call<LanguagesResponse> = api.languages()

    /**
     * Subtitles of a movie ([tmdbId]) or of an episode ([parentTmdbId] with season and episode),
     * in [languages] (comma-separated codes).
     */
    fun searchSubtitles(
        tmdbId: Long?,
        parentTmdbId: Long?,
        imdbId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        languages: String?
    ): Call<SubtitlesResponse> = api.subtitles(tmdbId, parentTmdbId, imdbId, seasonNumber, episodeNumber, languages)

    fun downloadSubtitle(request: DownloadRequest): Call<DownloadResponse> = api.download(request)
}
