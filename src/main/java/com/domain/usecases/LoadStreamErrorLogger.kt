/*
 * Prints the given error's stack trace; open so subclasses can handle errors differently.
 */
package com.domain.usecases

open class LoadStreamErrorLogger() {
    open suspend operator fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
