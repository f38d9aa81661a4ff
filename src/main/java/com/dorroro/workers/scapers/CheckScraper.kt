/*
 * Background worker that sets the boolean preference pref_enable_scraper from a remote endpoint.
 * It asks the native library for a base URL keyed by the worker's class name, appends a fixed
 * suffix and stores the response body parsed as a boolean. A missing URL, a failed request or a
 * non-2xx response stores true instead, and each branch ends with Result.success.
 */
package com.dorroro.workers.scapers

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.domain.nativelib.NativeLib
import logging.logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class CheckScraper(
    context: Context,
    workerParameters: WorkerParameters,
    private val okHttpClient: OkHttpClient,
    private val sharedPreferences: SharedPreferences,
    private val nativeLib: NativeLib
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        //call to api
        val url = nativeLib.getProviderUrl(this::class.java.simpleName)
        val cl = okHttpClient.newBuilder().build()

        val apiCall = if (url.isNullOrEmpty()) null else cl.newCall(
            Request.Builder()
                .url(url + "12101")
                .build()
        )



        val res = try { apiCall?.execute() } catch (e: IOException) { null }
        // Only a non-empty URL and a 2xx response let the body decide the flag; every other
        // outcome, an unreachable server too, enables the scraper.
        if (url.isNullOrEmpty().not() && res?.isSuccessful == true) {
            res.body?.string()?.let {
                logger(it)
                // toBoolean gives true only for the text "true", ignoring case, so any other body,
                // an empty one too, disables the scraper.
                sharedPreferences.edit { putBoolean("pref_enable_scraper", it.toBoolean()) }
            }
        } else {
            sharedPreferences.edit { putBoolean("pref_enable_scraper", true) }
        }
        res?.body?.close()
        return Result.success()
    }
}
