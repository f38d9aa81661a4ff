/*
 * Reports the result of a history save to the app log. Failure and Success each log one fixed
 * message, and Loading logs nothing.
 */
package com.dorroro.player

import com.domain.usecases.base.UseCaseResult
import logging.AppLogger
import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success

object HistorySaveLogger {
    /**
     * This only logs the outcome. Nothing is returned or thrown, so a caller cannot tell a failed
     * save from a successful one.
     */
    operator fun invoke(it: Resource<UseCaseResult<*, *>>) {
        if (it is Loading) {
            // nothing is reported while the save is in progress
        }

        // The checks are separate ifs; any other Resource type falls through all of them and logs
        // nothing.
        if (it is Failure) {
            AppLogger.logger("Unable save to database!!")
        }

        if (it is Success) {
            AppLogger.logger(
                "Save successful"
            )
        }
    }
}
