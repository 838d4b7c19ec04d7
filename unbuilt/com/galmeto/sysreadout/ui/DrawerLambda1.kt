/*
 * Handles one of three callbacks chosen by classId. An app tap launches the entry through the
 * model and shows a short toast when launch returns false. An activity result updates the monitor
 * and calls Trace.start only on RESULT_OK. Any other id treats param as an on/off toggle, updates
 * the model and, when turning on, checks for a held LockService.
 */
package com.galmeto.sysreadout.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.system.LockService
import com.galmeto.sysreadout.ui.settings.LogPageLambda5
import com.galmeto.sysreadout.ui.settings.ShizukuPageLambda11

class DrawerLambda1(
    private val model: LauncherViewModel,
    private val context: Context,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? {
        when (classId) {
            0 -> {
                val entry = param as AppEntry
                // The launch uses the entry's key, while the toast names its label.
                if (!model.launch(entry.key)) Toast.makeText(context, "can't open ${entry.label}", Toast.LENGTH_SHORT).show()
                return Unit
            }

            1 -> {
                val result = param as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    model.updateMonitor(LogPageLambda5(10))
                    Trace.start(context)
                }
                return Unit
            }

        }
        // Every classId other than 0 or 1 lands here, so param must be a Boolean or the cast
        // throws.
        val enable = param as Boolean
        model.update(ShizukuPageLambda11(1, enable))
        // The lock service is not running yet, so send the user to the accessibility settings.
        if (enable && LockService.instance?.get() == null) Trace.open(context, Intent("android.settings.ACCESSIBILITY_SETTINGS"))
        return Unit
    }
}
