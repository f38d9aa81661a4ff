/*
 * Checks for a newer release when created and installs a downloaded APK through PackageInstaller.
 * The check's flow is collected in viewModelScope, and each result goes to
 * CheckNewVersionCollector. updateData and progress are the screen's state, and
 * installApkInBackground lowers progress by one whenever an install attempt ends.
 */
package com.dorroro.appupdate

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.domain.usecases.CheckAppUpdate
import com.domain.usecases.app.UpdateData
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The update screen's state: the newer release found on the app's server, and the count of
 * installs under way in [progress]; installs the downloaded APK.
 */
@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    checkAppUpdate: CheckAppUpdate
) : BaseViewModel() {
    val progress = MutableLiveData(0)
    val updateData = MutableLiveData<UpdateData>()

    init {
        viewModelScope.launch {
            checkAppUpdate(CheckAppUpdate.Params()).collect { CheckNewVersionCollector(this@AppUpdateViewModel).emit(it) }
        }
    }

    /**
     * Hands the APK at [uri] to the system installer; InstallReceiver hears the outcome. Blocks
     * while the file is copied, so it runs on a background thread.
     */
    fun installApkInBackground(model: AppUpdateViewModel, uri: Uri) {
        try {
            val installer = context.packageManager.packageInstaller
            // Opens a full-install session. Its id is also the PendingIntent request code below,
            // so each session gets its own status intent.
            val sessionId = installer.createSession(
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            )
            installer.openSession(sessionId).use { session ->
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    session.openWrite("update.apk", 0, -1).use { output ->
                        input.copyTo(output)
                        // fsync flushes the written bytes to storage before commit, so the
                        // installer reads the whole APK.
                        session.fsync(output)
                    }
                }
                // From Build.VERSION_CODES.S on, a mutability flag is required, and the installer
                // adds its status extras to this intent, so it must be mutable there.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                val status = PendingIntent.getBroadcast(context, sessionId, Intent(context, InstallReceiver::class.java), flags)
                session.commit(status.intentSender)
            }
        } catch (e: Exception) {
            InstallReceiver.sendMessage(context, e.message ?: "Install failed")
        } finally {
            // Runs after success and after failure: 2 becomes 1, 0 stays 0, and an unset value
            // becomes 0.
            model.progress.postValue(maxOf((model.progress.value ?: 1) - 1, 0))
        }
    }
}
