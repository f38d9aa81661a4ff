/*
 * Starts an APK install through the view model: it first increments progress, then runs the
 * install on the IO dispatcher, after which run returns.
 */
package com.dorroro.appupdate

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstallApkCollector(private val model: AppUpdateViewModel, private val file: Uri) {
    suspend fun run() {
        model.progress.value = model.progress.value?.plus(1)
        withContext(Dispatchers.IO) {
            model.installApkInBackground(
                model, file
            )
        }
    }

}
