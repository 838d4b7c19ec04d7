/*
 * Click handler for a confirm button: each call reads the shared text state at that moment and
 * forwards it to the callback.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState

// Kind 0 confirms any text; other kinds confirm only non-blank text.
class RenameDialogConfirm(private val onConfirm: (String) -> Unit, private val textState: MutableState<String>, private val kind: Int) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                onConfirm(textState.value)
            }
            else -> {
                // Whitespace-only text, such as three spaces, counts as blank and is dropped.
                if (!textState.value.isBlank()) {
                    onConfirm(textState.value)
                }
            }
        }
    }
}
