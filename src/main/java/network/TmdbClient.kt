/*
 * Extends tmdb-java's Tmdb to expose its Retrofit instance, and its API key as a property.
 */
package network

import com.uwetrottmann.tmdb2.Tmdb
import retrofit2.Retrofit

/**
 * The TMDB client; its address is the setting "tmdb.url", its key the one the user entered.
 */
class TmdbClient(apiKey: String) : Tmdb(apiKey) {
    var apiKey: String?
        get() = apiKey()
        set(value) = apiKey(value)

    fun retrofit(): Retrofit = getRetrofit()

    /**
     * The system property is read whenever Tmdb asks for a builder.
     */
    override fun retrofitBuilder(): Retrofit.Builder =
        super.retrofitBuilder().baseUrl(System.getProperty("tmdb.url", Tmdb.API_URL))
}
