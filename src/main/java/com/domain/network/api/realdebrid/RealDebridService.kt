/*
 * Declares the signed-in user's calls: account, torrent and download lists, adding a magnet and
 * picking its files, and checking or unrestricting a hoster link. None takes a token parameter;
 * each returns a Call.
 */
package com.domain.network.api.realdebrid

import com.domain.network.api.realdebrid.model.AddMagnetObject
import com.domain.network.api.realdebrid.model.RealDebridDownloadedObjectItem
import com.domain.network.api.realdebrid.model.RealDebridTorrentInfoObject
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import com.domain.network.api.realdebrid.model.UnRestrictCheckObject
import com.domain.network.api.realdebrid.model.UnRestrictObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Real-Debrid's REST API (the signed-in user's calls).
 */
interface RealDebridService {
    @GET("user")
    fun getUser(): Call<RealDebridUserInfor>

    /**
     * All four parameters are non-null, so every request sends limit, page, offset and filter.
     */
    @GET("torrents")
    fun getTorrents(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("offset") offset: Int,
        @Query("filter") filter: String
    ): Call<List<RealDebridTorrentInfoObject>>

    /**
     * Same paging as getTorrents, without a filter.
     */
    @GET("downloads")
    fun getDownloads(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("offset") offset: Int
    ): Call<List<RealDebridDownloadedObjectItem>>

    /**
     * The returned id is the one selectFiles takes to start the download.
     */
    @FormUrlEncoded
    @POST("torrents/addMagnet")
    fun addMagnet(@Field("magnet") magnet: String): Call<AddMagnetObject>

    /** Starts the torrent's download; [files] is "all" or a comma-separated list of file ids. */
    @FormUrlEncoded
    @POST("torrents/selectFiles/{id}")
    fun selectFiles(@Path("id") id: String, @Field("files") files: String): Call<Unit>

    /**
     * Checks a link with the same single form field that unrestrictLink takes.
     */
    @FormUrlEncoded
    @POST("unrestrict/check")
    fun checkLink(@Field("link") link: String): Call<UnRestrictCheckObject>

    @FormUrlEncoded
    @POST("unrestrict/link")
    fun unrestrictLink(@Field("link") link: String): Call<UnRestrictObject>
}
