/*
 * Builds one AllDebridApi from Retrofit with Gson, reusing the injected OkHttpClient with one
 * extra interceptor. Because the class is a singleton, the client is built once per injector.
 */
package alldebrid

import com.domain.network.api.alldebrid.AllDebridApi
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The AllDebrid client at the setting "alldebrid.url"; every call names the app as its agent.
 */
@Singleton
class AllDebridUseCase @Inject constructor(okHttpClient: OkHttpClient) {
    /**
     * The system property alldebrid.url, when set, replaces the default base URL.
     */
    val api: AllDebridApi = Retrofit.Builder()
        .baseUrl(System.getProperty("alldebrid.url", "https://api.alldebrid.com/v4/"))
        .client(okHttpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            // Every request gets the agent query parameter added, so a call to .../x becomes
            // .../x?agent=SStream.
            chain.proceed(
                request.newBuilder().url(request.url.newBuilder().addQueryParameter("agent", AGENT).build()).build()
            )
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AllDebridApi::class.java)

    companion object {
        const val AGENT = "SStream"
    }
}
