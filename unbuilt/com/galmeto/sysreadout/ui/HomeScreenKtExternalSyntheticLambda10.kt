/*
 * Recomposes a single home entry. It keeps the arguments of the original call and, when Compose
 * invokes it with a composer, calls HomeEntry again with them. The stored changed flags get their
 * lowest bit set and pass through updateChangedFlags before the call.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.apps.AppEntry
import dev.chrisbanes.haze.HazeState

class HomeScreenKtExternalSyntheticLambda10(
    val model: LauncherViewModel,
    val entry: AppEntry,
    val index: Int,
    val hazeState: HazeState,
    val styled: Styled,
    val changed: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        val composer = arg1 as ComposerImpl
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        HomeEntry(model, entry, index, hazeState, styled, composer, updateChangedFlags)
        return Unit
    }
}
