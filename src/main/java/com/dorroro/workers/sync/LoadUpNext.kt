/*
 * Foreground worker that rebuilds the local Up Next list. It first shows an ongoing notification
 * with a cancel action, then asks LoadNextEpisode for the next episode of each show that
 * getLastWatchedShows(100) returns, dropping shows with no result. If any episodes remain, the
 * up-next table is replaced with them, the Up Next category row is inserted and the work succeeds;
 * otherwise that category row is deleted and the work reports failure.
 */
package com.dorroro.workers.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.UpNextEpisodeEntity
import com.domain.usecases.LoadNextEpisode

class LoadUpNext(
    val context: Context,
    workerParameters: WorkerParameters,
    private val loadNextEpisode: LoadNextEpisode,
    mvDatabase: MVDatabase
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val CHANNEL_ID = applicationContext.getString(R.string.notification_channel_id)
        val title = applicationContext.getString(R.string.notification_upnext_title)
        val cancel = applicationContext.getString(com.dorroro.ads.R.string.cancel)
        // WorkManager builds a PendingIntent that cancels this worker by its id, and the
        // notification's cancel button fires it.
        val cancelIntent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)

        // Foreground notification shown while the up-next list is rebuilt
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE keeps the channel silent, and creating a channel that already exists
            // under the same id does not add a second one.
            val channel = NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(com.dorroro.ads.R.string.app_name),
                NotificationManager.IMPORTANCE_NONE
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager =
                ContextCompat.getSystemService(context, NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText("Start load UpNext")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, cancel, cancelIntent)
            .build()

        // Promotes the worker to a foreground service with notification id 1 before the database
        // and network work begins.
        setForeground(ForegroundInfo(1, notification))
        val allResults=loadNextEpisode.database.episodeDao().getLastWatchedShows(100).mapNotNull { show->
            return@mapNotNull loadNextEpisode.findNextEpisode(
                show.tmdbShowID.toInt(),
                show.lastSeason,
                show.lastEpisode,
                show.watched_at
            )

        }
        val whatsNext = CategoryEntity(
            CategoryEntity.Source.LOCAL,
            CategoryEntity.Type.MIX,
            CategoryEntity.Generic.UpNext.ordinal,
            CategoryEntity.SourceType.Generic,
            "Up Next"
        )
        val db = loadNextEpisode.database
        // allResults comes from mapNotNull, so it is never null and this check only catches the
        // empty case, where the stale category row is removed.
        if(allResults.isNullOrEmpty()){
            db.categoryDao().delete(whatsNext)
        }
        else{

            // Old rows are cleared first so that the table holds only the freshly computed
            // episodes.
            db.upNextDao().deleteAll()
            allResults.forEach{
                db.upNextDao().insert(
                        UpNextEpisodeEntity.fromEpisodeEntity(it)
                    )
            }
            db.categoryDao().insert(whatsNext)
            return Result.success()
        }
        return Result.failure()
    }
}
