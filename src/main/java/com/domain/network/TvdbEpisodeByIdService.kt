/*
 * Returns the episode as raw JSON; a null language sends no Accept-Language header.
 */
package com.domain.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** One episode of TheTVDB by its id. */
interface TvdbEpisodeByIdService {
    @GET("episodes/{id}")
    fun episodeById(@Path("id") id: Int, @Header("Accept-Language") language: String?): Call<com.google.gson.JsonObject>
}
