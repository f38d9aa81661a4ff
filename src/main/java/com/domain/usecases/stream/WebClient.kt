/*
 * Every request goes through withAgent and then execute. The OkHttp calls are synchronous and
 * block the calling thread. use closes the response on both the error path and the success path.
 */
package com.domain.usecases.stream

import java.io.IOException
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Fetches a scraper's pages as text; a failed request or an error status throws IOException.
 */
class WebClient(private val client: OkHttpClient) {

    fun get(url: String): String = get(url, emptyMap())

    /**
     * The header name is lowercase; HTTP header names are matched without regard to case.
     */
    fun get(url: String, referer: String): String = get(url, mapOf("referer" to referer))

    fun get(url: String, headers: Map<String, String>): String =
        execute(Request.Builder().url(url).headers(withAgent(headers).toHeaders()).build())

    /** Posts [body] as an url-encoded form. */
    fun post(url: String, body: String, headers: Map<String, String>): String =
        execute(
            Request.Builder().url(url).headers(withAgent(headers).toHeaders())
                .post(body.toRequestBody(FORM)).build()
        )

    /**
     * The check ignores case, so a caller's "user-agent" is kept and no second agent header is
     * added; otherwise the fixed desktop browser agent is added.
     */
    private fun withAgent(headers: Map<String, String>): Map<String, String> =
        if (headers.keys.any { it.equals("user-agent", true) }) headers
        else headers + ("User-Agent" to USER_AGENT)

    private fun execute(request: Request): String =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            // A missing body gives "".
            response.body?.string().orEmpty()
        }

    companion object {
        /**
         * post sends the body text exactly as given under this type, so callers must url-encode it
         * themselves.
         */
        private val FORM = "application/x-www-form-urlencoded; charset=UTF-8".toMediaType()
        const val USER_AGENT =
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36"
    }
}
