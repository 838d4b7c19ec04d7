package com.galmeto.sysreadout.log

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler

/** Logs uncaught failures of the engine's coroutines. */
internal fun taskExceptionHandler(): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, e -> Log.w("LogEngine", "log engine task failed", e) }
