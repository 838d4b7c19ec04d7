package com.galmeto.sysreadout.system

import android.content.Context
import android.content.Intent
import android.util.Log

/** Opens a screen of the system or another app; false (and a log line) when nothing can. */
object SystemActions {
    @JvmStatic
    fun open(context: Context, intent: Intent): Boolean = try {
        // NEW_TASK because the context may be the application, not an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        Log.w("SystemActions", "couldn't open $intent: $e")
        false
    }
}
