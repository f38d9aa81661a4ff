/*
 * Handles show load errors in two ways. HTTP failures are only logged with their code and message.
 * Other errors show a snackbar with their message and an OK button that does nothing.
 */
package com.dorroro.detail.ui

import logging.AppLogger
import retrofit2.HttpException

class ShowErrorHandler(private val fragment: ShowDetailFragment) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        if (e is HttpException) {
            val httpCode = e.code()
            val httpReason = e.message
            e.printStackTrace()
            AppLogger.e("HttpReason $httpCode $httpReason ${Unit}")
        } else {
            fragment.showSnackbarWithAction(Throwable(e.message.toString()), android.R.string.ok, action = NoOpAction)
        }
    }
}
