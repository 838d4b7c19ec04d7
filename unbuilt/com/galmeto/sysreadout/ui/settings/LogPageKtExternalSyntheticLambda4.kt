/*
 * Turns a value coming from a settings control into a prefs update on LauncherViewModel, and
 * classId chooses both the store and the field. Ids 1 to 14 and the fallback wrap the value in an
 * updater for updateMonitor, while ids 0 and 15 to 23 go to update. Id 24 serves as a resume
 * callback that refreshes Shizuku and returns a pause-or-dispose handler. Each case casts the
 * value to Boolean, Int or an enum, so wiring a control to the wrong id throws ClassCastException.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.EntryStyle
import com.galmeto.sysreadout.data.HAlign
import com.galmeto.sysreadout.data.LogLayout
import com.galmeto.sysreadout.data.VAlign
import dev.chrisbanes.haze.`HazeNode$$ExternalSyntheticLambda0`

class LogPageKtExternalSyntheticLambda4(
    val model: LauncherViewModel,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> model.update(`HazeNode$$ExternalSyntheticLambda0`(11, p1 as LogLayout))
            1 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(18, p1 as Boolean))
            2 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(23, p1 as Boolean))
            // Int cases reuse LogPageKtExternalSyntheticLambda20: its ids 4, 6, 2, 8 and 5 set
            // batteryDetail, storageDetail, snapshotInterval, pingHosts and screenDetail in that
            // order.
            3 -> model.updateMonitor(LogPageKtExternalSyntheticLambda20(p1 as Int, 4))
            4 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(14, p1 as Boolean))
            5 -> model.updateMonitor(LogPageKtExternalSyntheticLambda20(p1 as Int, 6))
            6 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(25, p1 as Boolean))
            7 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(17, p1 as Boolean))
            8 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(16, p1 as Boolean))
            9 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(5, p1 as Boolean))
            10 -> model.updateMonitor(LogPageKtExternalSyntheticLambda20(p1 as Int, 2))
            11 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(15, p1 as Boolean))
            // Id 8 falls to the fallback branch of LogPageKtExternalSyntheticLambda20, which is
            // the branch that sets pingHosts.
            12 -> model.updateMonitor(LogPageKtExternalSyntheticLambda20(p1 as Int, 8))
            13 -> model.updateMonitor(CrtPageKtExternalSyntheticLambda10(21, p1 as Boolean))
            14 -> model.updateMonitor(LogPageKtExternalSyntheticLambda20(p1 as Int, 5))
            15 -> model.update(CrtPageKtExternalSyntheticLambda10(2, p1 as Boolean))
            16 -> model.update(ShizukuPageKtExternalSyntheticLambda11(2, p1 as Boolean))
            17 -> model.update(CrtPageKtExternalSyntheticLambda10(28, p1 as Boolean))
            18 -> model.update(CrtPageKtExternalSyntheticLambda10(29, p1 as Boolean))
            19 -> model.update(`HazeNode$$ExternalSyntheticLambda0`(14, p1 as EntryStyle))
            // LogPageKtExternalSyntheticLambda79 with id 1 sets headerAlign and leaves logAlign
            // alone.
            20 -> model.update(LogPageKtExternalSyntheticLambda79(p1 as HAlign, 1))
            21 -> model.update(`HazeNode$$ExternalSyntheticLambda0`(13, p1 as VAlign))
            22 -> model.update(CrtPageKtExternalSyntheticLambda10(26, p1 as Boolean))
            23 -> model.update(CrtPageKtExternalSyntheticLambda10(27, p1 as Boolean))
            // Shizuku is refreshed on each call, and the returned ShizukuPageOnPauseOrDispose1
            // holds the scope for the matching pause side.
            24 -> {
                val scope = p1 as LifecycleResumePauseEffectScope
                model.shizuku.refresh()
                return ShizukuPageOnPauseOrDispose1(scope)
            }
            else -> model.updateMonitor(ShizukuPageKtExternalSyntheticLambda11(0, p1 as Boolean))
        }
        // Every case except 24 returns Unit once its update has been submitted.
        return Unit
    }
}
