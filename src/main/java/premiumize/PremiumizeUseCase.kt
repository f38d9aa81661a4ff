/*
 * Wraps a Retrofit PremiumizeApi built once per singleton on the injected OkHttpClient. Both
 * methods return a Call for the caller to execute or enqueue.
 */
package premiumize

import com.domain.network.api.premiumize.PremiumizeApi
import com.domain.network.api.premiumize.models.PremiumizeDirectDl
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Premiumize client at the setting "premiumize.url".
 */
@Singleton
class PremiumizeUseCase @Inject constructor(okHttpClient: OkHttpClient) {
    /**
     * The default applies when the system property is unset. An override must end with a slash,
     * because Retrofit rejects a base URL without one.
     */
    private val api: PremiumizeApi = Retrofit.Builder()
        .baseUrl(System.getProperty("premiumize.url", "https://www.premiumize.me/api/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PremiumizeApi::class.java)

    fun userInfo(apiKey: String): Call<PremiumizeUserInfo> = api.accountInfo(apiKey)

    fun directDownload(apiKey: String, src: String): Call<PremiumizeDirectDl> = api.directDownload(apiKey, src)
}
