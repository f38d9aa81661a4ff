/*
 * Writes info and error lines to Android's log under one tag; logger and the top-level logger both
 * route to log, and a null message is written as the text null.
 */
package logging

import android.util.Log

/**
 * The app's log, under one tag.
 */
object AppLogger {
    private const val TAG = "SStream"

    fun log(message: String?) {
        Log.i(TAG, message ?: "null")
    }

    fun logger(message: String) = log(message)

    fun e(message: String) {
        Log.e(TAG, message)
    }
}

fun logger(message: String) = AppLogger.log(message)
