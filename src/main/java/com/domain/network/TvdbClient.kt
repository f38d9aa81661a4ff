/*
 * Builds one Retrofit for TheTVDB on first use, over the injected OkHttp client with Gson, and
 * makes the episode query service from it.
 */
package com.domain.network

import javax.inject.Inject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TheTVDB client; its address is the setting "tvdb.url".
 */
class TvdbClient @Inject constructor(private val okHttpClient: OkHttpClient) {
    /**
     * The property is read only when this first runs, so later changes to tvdb.url have no effect;
     * the lazy is synchronized, so racing first calls build it once.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("tvdb.url", "https://api.thetvdb.com/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun retrofit(): Retrofit = retrofit

    /**
     * A new service proxy is made on each call.
     */
    fun episodeQueryService(): TvdbEpisodeQueryService = retrofit.create(TvdbEpisodeQueryService::class.java)
}

/** A show's episodes filtered by number. */
interface TvdbEpisodeQueryService {
    /**
     * Every filter may be null, and Retrofit then leaves out that query parameter or header.
     */
    @GET("series/{id}/episodes/query")
    fun episodes(
        @Path("id") showId: Int,
        @Query("absoluteNumber") absoluteNumber: Int?,
        @Query("airedSeason") airedSeason: Int?,
        @Query("airedEpisode") airedEpisode: Int?,
        @Query("dvdSeason") dvdSeason: Double?,
        @Query("dvdEpisode") dvdEpisode: Double?,
        @Query("imdbId") imdbId: String?,
        @Query("firstAired") firstAired: String?,
        @Query("page") page: Int?,
        @Header("Accept-Language") language: String?
    ): Call<com.google.gson.JsonObject>
}
