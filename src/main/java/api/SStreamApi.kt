/*
 * Declares two Retrofit GET calls relative to the client's base URL. Each returns a Call that has
 * not yet been executed.
 */
package api

import com.domain.network.api.sstream.model.AdConfig
import com.domain.usecases.app.UpdateData
import retrofit2.Call
import retrofit2.http.GET

/**
 * The app's own server: the newest release and the ad configuration.
 */
interface SStreamApi {
    @GET("update")
    fun update(): Call<UpdateData>

    @GET("ads")
    fun adsConfig(): Call<List<AdConfig>>
}
