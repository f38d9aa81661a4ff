/*
 * Fetches the server's release on the IO dispatcher and compares its versionCode with the
 * installed package's long version code.
 */
package com.domain.usecases.app

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import api.SStreamApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The newest release on the app's server, when it is newer than the installed app.
 */
class AppUpdateSource @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SStreamApi
) {
    /** Null when the server has nothing newer, or cannot be reached. */
    suspend fun fetchUpdate(): UpdateData? = withContext(Dispatchers.IO) {
        val release = try {
            // An unsuccessful status or an empty body gives null, the same as a network failure.
            // Only IOException is caught, so any other exception reaches the caller.
            api.update().execute().let { if (it.isSuccessful) it.body() else null }
        } catch (e: IOException) {
            null
        } ?: return@withContext null
        val installed = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
        // Equal codes give null: a release of 42 against an installed 42 gives null, while 43
        // gives the release.
        if (release.versionCode > installed) release else null
    }
}
