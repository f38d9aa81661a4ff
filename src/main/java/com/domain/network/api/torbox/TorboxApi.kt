package com.domain.network.api.torbox

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Torbox's API: web downloads of hoster links.
 */
interface TorboxApi {
    /** Adds [link] as a web download of the account whose key is in [authorization] ("Bearer KEY"). */
    @FormUrlEncoded
    @POST("webdl/createwebdownload")
    fun createWebDownload(@Header("Authorization") authorization: String, @Field("link") link: String): Call<TorboxCreated>

    /** The direct address of web download [webId]. */
    @GET("webdl/requestdl")
    fun requestDownload(@Query("token") token: String, @Query("web_id") webId: Long): Call<TorboxLink>
}

/** Torbox's answer to createwebdownload. */
data class TorboxCreated(val success: Boolean, val detail: String?, val data: Data?) {
    data class Data(val webdownload_id: Long?, val name: String?)
}

/** Torbox's answer to requestdl: [data] is the direct address. */
data class TorboxLink(val success: Boolean, val detail: String?, val data: String?)
