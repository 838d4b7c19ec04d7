/*
 * Calls one of four settings composables again with the same model and navigation function when
 * its scope restarts: LogPage for classId 0, Trace.AppearancePage for 1, MonitorSection for 2, and
 * RootPage for any other value.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace
import com.galmeto.sysreadout.LauncherViewModel

class LogPageKtExternalSyntheticLambda2(
    val model: LauncherViewModel,
    val function: (Any?) -> Unit,
    val changedBits: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val composer = p1 as ComposerImpl
        // p2 is never read; the mask comes from the captured changedBits with the lowest bit
        // forced on.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedBits or 1)
        when (classId) {
            0 -> LogPage(model, function, composer, updateChangedFlags)
            1 -> Trace.AppearancePage(model, function, composer, updateChangedFlags)
            2 -> MonitorSection(model, function, composer, updateChangedFlags)
            else -> RootPage(model, function, composer, updateChangedFlags)
        }
        return Unit
    }
}
