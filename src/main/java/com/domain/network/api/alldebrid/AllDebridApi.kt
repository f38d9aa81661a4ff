/*
 * getPin gives a PIN and check code, checkPin is polled with both until it yields an API key, and
 * getUser reads the account with that key.
 */
package com.domain.network.api.alldebrid

import com.domain.network.api.alldebrid.model.ADPin
import com.domain.network.api.alldebrid.model.ADPinCheck
import com.domain.network.api.alldebrid.model.ADUser
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * AllDebrid's API (v4): PIN sign-in and the account.
 */
interface AllDebridApi {
    @GET("pin/get")
    suspend fun getPin(): Response<ADPin>

    @GET("pin/check")
    suspend fun checkPin(@Query("check") check: String, @Query("pin") pin: String): Response<ADPinCheck>

    @GET("user")
    suspend fun getUser(@Query("apikey") apiKey: String): Response<ADUser>
}
