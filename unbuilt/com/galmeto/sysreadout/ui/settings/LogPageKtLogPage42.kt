/*
 * Composes the up and down arrows for the probe at position i in shown. Up is enabled only when i
 * > 0 and down only when i < shown.lastIndex, so with three shown probes, index 0 gets a disabled
 * up arrow and index 2 a disabled down arrow. Each click runs LogPageKtExternalSyntheticLambda7,
 * which passes the probe's id to model.update.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.log.ProbeInfo

class LogPageKtLogPage42(
    val i: Int,
    val vm: LauncherViewModel,
    val probe: ProbeInfo,
    val shown: List<Any?>,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val composer = p1 as ComposerImpl
        if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val canMoveUp = i > 0
            composer.startReplaceGroup(1619979244)
            // The handler captures vm and probe, so it is rebuilt whenever either of them changes;
            // otherwise the remembered instance is kept.
            val upChanged = composer.changedInstance(vm) or composer.changed(probe)
            var function = composer.rememberedValue()
            if (upChanged || function === Composer.Empty) {
                function = LogPageKtExternalSyntheticLambda7(vm, probe, 1)
                composer.updateRememberedValue(function)
            }
            composer.end(false)
            Arrow("↑", canMoveUp, function as () -> Unit, composer, 6)
            val canMoveDown = i < shown.lastIndex
            // The down arrow has its own replace group with a different key, which keeps its
            // remembered slot apart from the up arrow's.
            composer.startReplaceGroup(1619981899)
            val downChanged = composer.changedInstance(vm) or composer.changed(probe)
            var function1 = composer.rememberedValue()
            if (downChanged || function1 === Composer.Empty) {
                function1 = LogPageKtExternalSyntheticLambda7(vm, probe, 2)
                composer.updateRememberedValue(function1)
            }
            composer.end(false)
            Arrow("↓", canMoveDown, function1 as () -> Unit, composer, 6)
        }
        return Unit
    }
}
