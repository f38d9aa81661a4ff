/*
 * Logs a fixed end marker through AppLogger; open so subclasses can override it.
 */
package com.domain.usecases

import logging.AppLogger

open class LoadStreamEndLogger() {
    open suspend operator fun invoke() {
        AppLogger.logger("LoadStream End")
    }
}
