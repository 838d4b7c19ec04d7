/*
 * Refreshes the view model's lock snapshot only while the current lock mode is SNAPSHOT; other
 * modes ignore the broadcast.
 */
package com.galmeto.sysreadout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galmeto.sysreadout.data.LockMode

/** Resets the SNAPSHOT lock when the screen turns off. */
class ScreenOffReceiver(
    private val model: LauncherViewModel
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The intent's action isn't checked, so the registration decides which broadcasts reach
        // this.
        if (model.prefs.value.lockMode == LockMode.SNAPSHOT) {
            model.updateLockSnapshot()
        }
    }
}
