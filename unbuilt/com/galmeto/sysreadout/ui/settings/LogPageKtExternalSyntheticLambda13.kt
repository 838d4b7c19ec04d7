/*
 * Calls ProbeRow again with the captured info, flag, function and content when its scope restarts.
 * The incoming p2 mask is ignored; instead the stored changedBits with the lowest bit forced on
 * are passed through updateChangedFlags.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.galmeto.sysreadout.log.ProbeInfo

class LogPageKtExternalSyntheticLambda13(
    val info: ProbeInfo,
    val flag: Boolean,
    val function: () -> Unit,
    val content: ComposableLambdaImpl,
    val changedBits: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val composer = p1 as ComposerImpl
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedBits or 1)
        ProbeRow(info, flag, function, content, composer, updateChangedFlags)
        return Unit
    }
}
