package com.galmeto.sysreadout.system

import android.app.Application

/**
 * Global uncaught-exception handler. On any crash it records the thread and
 * error through [CrashReport.record], ignoring any failure there, then delegates to
 * the previously-installed handler if there is one.
 */
class CrashGuardHandler(
    private val application: Application,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        // Recording runs inside runCatching so a failure there never stops the crash from reaching
        // the previous handler.
        runCatching { CrashReport.record(application, thread, error) }
        previous?.uncaughtException(thread, error)
    }
}
