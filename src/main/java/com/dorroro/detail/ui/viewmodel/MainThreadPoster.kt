/*
 * Adapts a Handler to Executor: each command is queued with post and runs later on the handler's
 * looper thread.
 */
package com.dorroro.detail.ui.viewmodel

import android.os.Handler
import java.util.concurrent.Executor

/**
 * Runs work on the thread of [handler] (the main thread).
 */
class MainThreadPoster(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
