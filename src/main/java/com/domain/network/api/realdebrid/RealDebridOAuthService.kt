/*
 * getDeviceCode gets a device code, getCredentials is called with it for client credentials, and
 * getToken posts a form to exchange them for a token.
 */
package com.domain.network.api.realdebrid

import com.domain.network.api.realdebrid.model.RealDebridCredentials
import com.domain.network.api.realdebrid.model.RealDebridGetDeviceCodeResult
import com.domain.network.api.realdebrid.model.RealDebridGetTokenResult
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Real-Debrid's OAuth device flow.
 */
interface RealDebridOAuthService {
    /**
     * Unless a caller says otherwise, new_credentials is sent as yes.
     */
    @GET("device/code")
    fun getDeviceCode(
        @Query("client_id") clientId: String,
        @Query("new_credentials") newCredentials: String = "yes"
    ): Call<RealDebridGetDeviceCodeResult>

    @GET("device/credentials")
    fun getCredentials(
        @Query("client_id") clientId: String,
        @Query("code") deviceCode: String
    ): Call<RealDebridCredentials>

    /**
     * Each map entry becomes one form field; Retrofit rejects a null value when the call is built.
     */
    @FormUrlEncoded
    @POST("token")
    fun getToken(@FieldMap params: Map<String, String?>): Call<RealDebridGetTokenResult>
}
