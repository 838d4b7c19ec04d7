/*
 * Acts as a no-argument callback that dispatches on classId to one of seven actions on the model,
 * so one class can serve as several click handlers.
 */
package com.galmeto.sysreadout

import com.galmeto.sysreadout.monitor.ShizukuBridgeRequestPermission
import com.galmeto.sysreadout.monitor.ShizukuBridgeRestartHelper
import com.galmeto.sysreadout.ui.DrawerLambda6
import com.galmeto.sysreadout.ui.settings.LogPageLambda5
import com.galmeto.sysreadout.ui.settings.crtPageSet
import kotlinx.coroutines.launch

class MainActivityLambda0(
    val model: LauncherViewModel,
    val classId: Int,
) : () -> Unit {
    override fun invoke() {
        // Ids 0 to 5 select specific actions, and any other value, including a negative one, takes
        // the Shizuku restart branch.
        when (classId) {
            0 -> model.setScreen(Screen.HOME)
            1 -> model.updateMonitor(DrawerLambda6(2))
            2 -> crtPageSet(model, LogPageLambda5(2))
            3 -> model.engine.usage.openSettings()
            4 -> model.leaveSafeMode()
            // The permission request is launched in the bridge's scope on its worker context, so
            // invoke returns without waiting for it.
            5 -> model.shizuku.scope.launch(
                model.shizuku.worker,
                block = ShizukuBridgeRequestPermission(model.shizuku),
            )
            else -> model.shizuku.scope.launch(model.shizuku.worker, block = ShizukuBridgeRestartHelper(model.shizuku))
        }
    }
}
