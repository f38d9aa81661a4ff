/*
 * WorkManager hands this factory each worker's class name, and it constructs the matching worker
 * with injected dependencies. An unknown name returns null, which lets WorkManager fall back to
 * its default reflective creation. The heavier dependencies come through Provider and are resolved
 * only when a worker that needs them is built.
 */
package workers

import android.content.Context
import android.content.SharedPreferences
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.domain.nativelib.NativeLib
import com.domain.persistence.MVDatabase
import com.domain.usecases.CategoryUseCases
import com.domain.usecases.LoadNextEpisode
import com.domain.usecases.app.AppUpdateSource
import com.dorroro.ads.AdManager
import com.dorroro.workers.getAdsConfig.GetAdsConfig
import com.dorroro.workers.scapers.CheckScraper
import com.dorroro.workers.sync.LoadCategories
import com.dorroro.workers.sync.LoadUpNext
import com.dorroro.workers.sync.trakt.SyncCollection
import com.dorroro.workers.sync.trakt.SyncHistory
import com.dorroro.workers.sync.trakt.SyncWatchList
import com.dorroro.workers.sync.trakt.UploadTraktJob
import com.dorroro.workers.update.CheckUpdate
import com.dorroro.workers.update.DownloadApk
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Provider
import okhttp3.OkHttpClient
import session.SessionStore
import user.UserProfile

/**
 * Builds the app's workers with what they need.
 */
class AppWorkerFactory @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val preferences: SharedPreferences,
    private val nativeLib: NativeLib,
    private val database: MVDatabase,
    private val sessionStore: SessionStore,
    private val profile: UserProfile,
    private val gson: Gson,
    private val adManager: Provider<AdManager>,
    private val updateSource: Provider<AppUpdateSource>,
    private val loadNextEpisode: Provider<LoadNextEpisode>,
    private val categoryUseCases: Provider<CategoryUseCases>
) : WorkerFactory() {
    /**
     * Names are compared as fully qualified class names, the form WorkManager stores with enqueued
     * work. Work queued before a worker class is renamed or moved no longer matches any branch.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            CheckScraper::class.java.name -> CheckScraper(appContext, workerParameters, okHttpClient, preferences, nativeLib)
            // Each get() runs inside its own branch, so building one worker never resolves the
            // Providers the others need.
            LoadUpNext::class.java.name -> LoadUpNext(appContext, workerParameters, loadNextEpisode.get(), database)
            LoadCategories::class.java.name -> LoadCategories(appContext, workerParameters, database, categoryUseCases.get())
            GetAdsConfig::class.java.name -> GetAdsConfig(appContext, workerParameters, adManager.get())
            CheckUpdate::class.java.name -> CheckUpdate(appContext, workerParameters, updateSource.get(), gson)
            DownloadApk::class.java.name -> DownloadApk(appContext, workerParameters, okHttpClient)
            // The four Trakt workers share one SessionStore, so they all sign with the same stored
            // tokens.
            UploadTraktJob::class.java.name -> UploadTraktJob(appContext, workerParameters, sessionStore, database)
            SyncHistory::class.java.name -> SyncHistory(appContext, workerParameters, sessionStore, profile, database)
            SyncWatchList::class.java.name -> SyncWatchList(appContext, workerParameters, sessionStore, profile, database)
            SyncCollection::class.java.name -> SyncCollection(appContext, workerParameters, sessionStore, profile, database)
            else -> null
        }
}
