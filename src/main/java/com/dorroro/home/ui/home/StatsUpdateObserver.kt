/*
 * Logs the watched movie and episode counts each time stats arrive; a null value logs null counts.
 */
package com.dorroro.home.ui.home

import com.domain.usecases.trakt.TraktUserStats
import logging.AppLogger

/**
 * Logs the Trakt stats when they arrive; the stats panel itself redraws through the loaded ids.
 */
class StatsUpdateObserver private constructor() : (TraktUserStats?) -> Unit {
    override fun invoke(value: TraktUserStats?) {
        AppLogger.log("Trakt stats: ${value?.movies?.watched} movies, ${value?.episodes?.watched} episodes watched")
    }

    /**
     * The private constructor leaves INSTANCE, exposed as a JVM field, as the only instance.
     */
    companion object {
        @JvmField
        val INSTANCE = StatsUpdateObserver()
    }
}
