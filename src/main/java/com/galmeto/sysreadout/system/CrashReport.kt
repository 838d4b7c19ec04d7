package com.galmeto.sysreadout.system

import android.app.Application
import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.time.LocalDateTime

/** The last crash, kept in one file so the About page can show, share or delete it after a restart. */
object CrashReport {
    fun file(context: Context): File = File(context.filesDir, "last_crash.txt")

    /** Overwrites the previous report: only the latest crash is kept. */
    fun record(app: Application, thread: Thread, error: Throwable) {
        val version = runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName }.getOrNull()
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }
        file(app).writeText("${LocalDateTime.now()}\nversion ${version ?: "?"}\nthread ${thread.name}\n\n$trace")
    }
}
