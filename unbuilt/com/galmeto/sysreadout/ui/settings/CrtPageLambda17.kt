/*
 * Calls Trace.Strength again with the stored label, value, enabled flag, callback and extra,
 * taking the composer from p1 and ignoring p2. The changed flags go through
 * AnchoredGroupPath.updateChangedFlags with their lowest bit set. Case 0 and every other classId
 * make the same call.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace

class CrtPageLambda17(
    private val label: String,
    private val value: Float,
    private val enabled: Boolean,
    private val onValueChange: (Any?) -> Any?,
    private val changed: Int,
    private val extra: Int,
    private val classId: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                Trace.Strength(
                    label,
                    value,
                    enabled,
                    onValueChange,
                    p1 as ComposerImpl?,
                    AnchoredGroupPath.updateChangedFlags(changed or 1),
                    extra
                )
                return Unit
            }
        }
        Trace.Strength(
            label,
            value,
            enabled,
            onValueChange,
            p1 as ComposerImpl?,
            AnchoredGroupPath.updateChangedFlags(changed or 1),
            extra
        )
        return Unit
    }
}
