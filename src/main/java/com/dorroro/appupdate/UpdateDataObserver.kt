/*
 * Fills the update screen with the release's version, changelog and size line, then queues the APK
 * download as unique work.
 */
package com.dorroro.appupdate

import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.domain.usecases.app.UpdateData
import com.dorroro.workers.update.DownloadApk
import util.AppFeatures

/**
 * Shows the release found and starts downloading its APK as the unique work "download_apk",
 * which the update screen follows.
 */
class UpdateDataObserver(private val fragment: AppUpdateFragment) : Observer<UpdateData> {
    override fun onChanged(value: UpdateData) {
        with(fragment.binding) {
            tvVersion.text = value.versionName
            tvChangelog.text = value.changelog
            // The line starts at zero downloaded, and a missing size also shows as zero.
            tvSize.text = "${AppFeatures.formatSize(0)}/${AppFeatures.formatSize(value.size ?: 0)}"
        }
        val url = value.url ?: return
        // KEEP leaves an unfinished download_apk in place, so repeated updates don't restart it; a
        // release with no URL queues nothing.
        WorkManager.getInstance(fragment.requireContext()).enqueueUniqueWork(
            "download_apk",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<DownloadApk>().setInputData(workDataOf(DownloadApk.KEY_URL to url)).build()
        )
    }
}
