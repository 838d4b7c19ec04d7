/*
 * Opens one system screen or web page, picked by kind. Kinds 0, 1 and 4 call startActivity
 * directly and log any exception with the failed intent. The other kinds go through Trace.open,
 * whose Boolean result is used as success to show a toast or try a fallback.
 */
package com.galmeto.sysreadout.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.tracing.Trace

class HomeScreenKtExternalSyntheticLambda2(
    val context: Context,
    val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val intent = Intent("android.intent.action.SHOW_ALARMS")
                try {
                    context.startActivity(intent.addFlags(268435456))
                } catch (e: Exception) {
                    Log.w("SystemActions", "couldn't open $intent: $e")
                }
            }
            1 -> {
                // Builds a main-launcher selector for the calendar category, so whichever app
                // handles that category is opened.
                val type = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_CALENDAR")
                try {
                    context.startActivity(type.addFlags(268435456))
                } catch (e2: Exception) {
                    Log.w("SystemActions", "couldn't open $type: $e2")
                }
            }
            2 -> {
                // The result of Trace.open is ignored here, so a missing browser fails without a
                // message.
                Trace.open(context, Intent("android.intent.action.VIEW", Uri.parse("https://code.example/readout-launcher")))
            }
            3 -> {
                Trace.open(context, Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
            }
            4 -> {
                val intent = Intent("android.settings.HOME_SETTINGS")
                try {
                    context.startActivity(intent.addFlags(268435456))
                } catch (e: Exception) {
                    Log.w("SystemActions", "couldn't open $intent: $e")
                }
            }
            5 -> {
                // Only a false result from Trace.open leads to the toast. A true result leaves
                // nothing further to do.
                if (!Trace.open(context, Intent("android.intent.action.VIEW", Uri.parse("https://shizuku.rikka.app/download/")))) {
                    Toast.makeText(context, "no browser to open https://shizuku.rikka.app/download/", 0).show()
                }
            }
            else -> {
                // fall back to the device info page when developer options can't be opened
                if (!Trace.open(context, Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))) {
                    // Runs only when the first Trace.open returns false, and its own result is
                    // ignored.
                    Trace.open(context, Intent("android.settings.DEVICE_INFO_SETTINGS"))
                }
            }
        }
        return Unit
    }
}
