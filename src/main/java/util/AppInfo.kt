/*
 * Returns this app's versionName, or an empty string when it has none.
 */
package util

import android.content.Context

object AppInfo {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
