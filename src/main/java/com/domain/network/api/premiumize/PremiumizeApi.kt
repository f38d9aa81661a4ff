/*
 * accountInfo sends the key in the URL query, while directDownload sends the key and source as
 * form fields in the POST body; both return a Call for the caller to execute or enqueue.
 */
package com.domain.network.api.premiumize

import com.domain.network.api.premiumize.models.PremiumizeDirectDl
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Premiumize's API: the account of an API key and direct downloads of hoster links.
 */
interface PremiumizeApi {
    @GET("account/info")
    fun accountInfo(@Query("apikey") apiKey: String): Call<PremiumizeUserInfo>

    /** The files behind [src] (a hoster link or magnet), with their direct addresses. */
    @FormUrlEncoded
    @POST("transfer/directdl")
    fun directDownload(@Field("apikey") apiKey: String, @Field("src") src: String): Call<PremiumizeDirectDl>
}
