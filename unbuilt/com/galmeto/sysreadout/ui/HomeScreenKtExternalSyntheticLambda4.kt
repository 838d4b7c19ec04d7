/*
 * Recomposes the clock block with the arguments of the original call, forwarding the composer and
 * the changed flags after the lowest bit is set and updateChangedFlags has processed them.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import com.galmeto.sysreadout.data.EntryStyle
import dev.chrisbanes.haze.HazeState

class HomeScreenKtExternalSyntheticLambda4(
    val showTime: Boolean,
    val showDate: Boolean,
    horizontal: BiasAlignment.Horizontal,
    val entryStyle: EntryStyle,
    val hazeState: HazeState,
    val styled: Styled,
    val changed: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Stored as the general Alignment.Horizontal type and cast back to BiasAlignment.Horizontal in
     * invoke, which holds because the constructor only accepts the bias form.
     */
    val horizontal: Alignment.Horizontal = horizontal

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        val composer = arg1 as ComposerImpl
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        val styled = this.styled
        val horizontal = this.horizontal as BiasAlignment.Horizontal
        ClockBlock(showTime, showDate, horizontal, entryStyle, hazeState, styled, composer, updateChangedFlags)
        return Unit
    }
}
