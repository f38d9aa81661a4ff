/*
 * Receives the installer's status broadcasts for a committed session and turns each final one into
 * a local broadcast carrying a message string, which the update screen listens for. sendMessage is
 * also called directly when an install fails before commit.
 */
package com.dorroro.appupdate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Hears the system installer: asks the user to confirm the install, and passes the outcome to
 * the update screen as a local broadcast [ACTION_UPDATE_MSG] with a "message".
 */
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status counts as failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let {
                // NEW_TASK is needed because a receiver's context is not an activity; no message
                // is sent for this step.
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            return
        }
        sendMessage(
            context,
            if (status == PackageInstaller.STATUS_SUCCESS) "Update installed"
            else intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Install failed"
        )
    }

    companion object {
        const val ACTION_UPDATE_MSG = "com.dorroro.appupdate.InstallReceiver.UpdateMsg"

        fun sendMessage(context: Context, message: String) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_UPDATE_MSG).putExtra("message", message))
        }
    }
}
