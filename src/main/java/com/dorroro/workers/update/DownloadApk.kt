/*
 * Streams the file at the input URL through OkHttp into update.apk and returns that file's URI.
 * While bytes are copied it reports progress as whole percentages. A missing URL, a non-success
 * status or an absent body each end in failure, and an exception from the call or the copy leaves
 * doWork.
 */
package com.dorroro.workers.update

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The "download_apk" work: downloads the release at [KEY_URL] into the app's files, reporting
 * "progress" (0 to 100); its output "key_file_uri" is the file's address.
 */
class DownloadApk(
    context: Context,
    workerParameters: WorkerParameters,
    private val okHttpClient: OkHttpClient
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        // execute() blocks this coroutine until the server answers.
        val response = okHttpClient.newCall(Request.Builder().url(url).build()).execute()
        val body = response.body
        if (!response.isSuccessful || body == null) return Result.failure()
        // If external storage is unavailable and getExternalFilesDir returns null, the file goes
        // to internal storage instead; with its fixed name, each download overwrites the last.
        val file = File(applicationContext.getExternalFilesDir(null) ?: applicationContext.filesDir, "update.apk")
        // contentLength() is -1 when the server sends no length, and then every report below is 0.
        val total = body.contentLength()
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                var percent = -1
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    // Multiplies before dividing and uses Long so the result is exact and does not
                    // overflow: total 50,000,000 and done 12,500,000 give 25.
                    val now = if (total > 0) (done * 100 / total).toInt() else 0
                    // Progress is set only when the whole percent changes, so a full download
                    // sends about 101 updates rather than one per 8 KB buffer.
                    if (now != percent) {
                        percent = now
                        setProgress(workDataOf("progress" to now))
                    }
                }
            }
        }
        return Result.success(workDataOf("key_file_uri" to Uri.fromFile(file).toString()))
    }

    companion object {
        const val KEY_URL = "url"
    }
}
