/*
 * Runs AdManager's ad-configuration load as background work.
 */
package com.dorroro.workers.getAdsConfig

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorroro.ads.AdManager

/**
 * Fetches the ad configuration from the app's server and keeps it for AdManager.
 */
class GetAdsConfig(
    context: Context,
    workerParameters: WorkerParameters,
    private val adManager: AdManager
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        adManager.loadAdConfig()
        // Reports success whenever loadAdConfig returns; this worker never asks WorkManager to
        // retry.
        return Result.success()
    }
}
