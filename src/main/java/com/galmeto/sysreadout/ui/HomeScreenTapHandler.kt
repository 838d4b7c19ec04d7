/*
 * Installs home-screen gesture detection that sends double taps to a lock action reading the
 * current prefs and long presses to a settings action on the view model; ordinary taps get no
 * handler.
 */
package com.galmeto.sysreadout.ui

import android.content.Context

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galmeto.sysreadout.LauncherViewModel
import com.galmeto.sysreadout.data.LauncherPrefs

class HomeScreenTapHandler(
    private val context: Context,
    private val currentPrefs: MutableState<LauncherPrefs>,
    private val vm: LauncherViewModel,
) : suspend (PointerInputScope) -> Unit {
    // First argument handles double taps, second handles long presses.
    override suspend fun invoke(pointerScope: PointerInputScope) = pointerScope.detectTapGestures(
        DoubleTapLockAction(context, currentPrefs),
        OpenSettingsAction(vm),
    )
}
