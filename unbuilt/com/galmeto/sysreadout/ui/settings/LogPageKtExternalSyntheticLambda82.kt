/*
 * Calls Rows again with the captured value1 and function when its scope restarts. p2 is ignored,
 * and the stored changedBits with the lowest bit forced on go through updateChangedFlags.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

class LogPageKtExternalSyntheticLambda82(
    val value1: Int,
    val changedBits: Int,
    val function: (Any?) -> Unit,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val composer = p1 as ComposerImpl
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedBits or 1)
        Rows(value1, function, composer, updateChangedFlags)
        return Unit
    }
}
