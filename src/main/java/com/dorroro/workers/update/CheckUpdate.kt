/*
 * Runs in the background: asks the update source for a newer release and, if one comes back,
 * stores it as Gson JSON under KEY_UPDATE in the worker's output.
 */
package com.dorroro.workers.update

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.domain.usecases.app.AppUpdateSource
import com.google.gson.Gson

/**
 * Asks the app's server for a newer release; its output holds the release record when there is one.
 */
class CheckUpdate(
    context: Context,
    workerParameters: WorkerParameters,
    private val updateSource: AppUpdateSource,
    private val gson: Gson
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        // A null release still ends in success, but the output has no KEY_UPDATE entry, so readers
        // must treat a missing key as no update.
        val update = updateSource.fetchUpdate() ?: return Result.success()
        return Result.success(workDataOf(KEY_UPDATE to gson.toJson(update)))
    }

    companion object {
        const val KEY_UPDATE = "update"
    }
}
