/*
 * The helpers keep no state apart from skipUpdateCheck, a process-wide flag that starts as false
 * in each new process.
 */
package util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import java.util.Locale

/**
 * Small app-wide helpers: sizes and dates for display, the build type, and other installed apps.
 */
object AppFeatures {
    /** Set when the update check is not wanted for this run of the app. */
    @JvmStatic
    var skipUpdateCheck: Boolean = false

    /** A byte count for display, e.g. "12.3 MB". */
    fun formatSize(size: Number): String {
        // Divides by 1024 until the value is under 1024 or the unit is TB, so 12,900,000 becomes
        // 12,597.7 KB and then 12.3 MB.
        var value = size.toDouble()
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Byte counts print as whole numbers. Larger units use one decimal with a dot in every
        // locale.
        return if (unit == 0) "${size.toLong()} B" else String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    /** The pattern account dates are shown with. */
    fun dateFormat(): String = "dd MMM yyyy"

    /**
     * Reads the debuggable flag of the installed app at run time.
     */
    fun getAppBuildType(context: Context): String =
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that becomes
     * false.
     */
    fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Starts the installed app [packageName]; false when it has no launcher entry. */
    fun open(context: Context, packageName: String): Boolean {
        // A TV launcher entry is preferred over the regular one.
        val intent = context.packageManager.getLeanbackLaunchIntentForPackage(packageName)
            ?: context.packageManager.getLaunchIntentForPackage(packageName)
            ?: return false
        // NEW_TASK lets a context that is not an activity start it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** Opens the store page of [packageName], in the store app or else in the browser. */
    fun openStore(context: Context, packageName: String) {
        // The market scheme needs a store app, and without one the store's web page opens instead.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** Fills a rating row: hidden without a rating, else the rating out of 10 and the vote count. */
    fun bindRating(layout: View, ratingText: TextView, rating: Double?, votesText: TextView, votes: Int?) {
        // Zero and negative ratings hide the row just as a missing rating does.
        if (rating == null || rating <= 0.0) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        // A rating of 8.04 shows as "8.0". Votes use the device locale's grouping, so 12345 shows
        // as "(12,345)" in English.
        ratingText.text = String.format(Locale.US, "%.1f", rating)
        votesText.text = if (votes != null) String.format(Locale.getDefault(), "(%,d)", votes) else ""
    }
}
