/*
 * Asks the given FocusRequester for focus, but only while the autoKeyboard preference is on; any
 * Throwable the request raises is caught and dropped.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.galmeto.sysreadout.data.LauncherPrefs

@Suppress("DEPRECATION")
fun drawerAutoFocus(
    prefs: State<LauncherPrefs>,
    focus: FocusRequester,
) {
    @Suppress("TooGenericExceptionCaught")
    if (prefs.value.autoKeyboard) {
        try {
            focus.requestFocus()
        } catch (e: Throwable) {
            // a failed focus request is ignored
        }
    }
}
