/*
 * Handles a tap on a probe row by checking the access kind the probe needs. When a runtime
 * permission is not yet granted, it stores the probe id in state and starts the permission
 * launcher without toggling the row. For notifications, usage access and Shizuku it toggles the
 * row first and then sends the user to the place where that access is granted. In all remaining
 * cases it just toggles the row through the model.
 */
package com.galmeto.sysreadout.ui.settings

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.MonitorPrefs
import com.galmeto.sysreadout.log.Access
import com.galmeto.sysreadout.log.ProbeInfo
import com.galmeto.sysreadout.monitor.NotifLog

class LogPageKtExternalSyntheticLambda3(
    val context: Context,
    val launcher: ManagedActivityResultLauncher<Array<String>, *>,
    val model: LauncherViewModel,
    val function: (Any?) -> Unit,
    val state: MutableState<String>,
    val monitorState: State<MonitorPrefs>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val info = p1 as ProbeInfo
        val access = info.needs
        // Only LOCATION, PHONE, BLUETOOTH and ACTIVITY use the launcher, and this path never calls
        // toggleRow.
        if (access in setOf(Access.LOCATION, Access.PHONE, Access.BLUETOOTH, Access.ACTIVITY) && !access.runtimeGranted(context)) {
            // remember which probe asked, then request its runtime permissions
            state.value = info.id
            // The launcher receives all of the permissions listed for that access kind as a single
            // array.
            launcher.launch(access.permissions.toTypedArray())
        } else if (access == Access.NOTIFICATIONS && !NotifLog.connected) {
            model.toggleRow(info.id)
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            Trace.open(context, intent)
        } else if (access == Access.USAGE && !model.engine.usage.hasAccess()) {
            model.toggleRow(info.id)
            model.engine.usage.openSettings()
        } else if (access == Access.SHIZUKU && !monitorState.value.shizuku) {
            model.toggleRow(info.id)
            function(Page.Shizuku)
        } else {
            model.toggleRow(info.id)
        }
        return Unit
    }
}
