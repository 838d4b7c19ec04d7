package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState

// Kind 0 confirms any text; other kinds confirm only non-blank text.
public class RenameDialogConfirm(private val onConfirm: Function1<String, *>, private val textState: MutableState<String>, private val kind: Int) : Function0<Unit> {
    public override operator fun invoke() {
        when (kind) {
            0 -> {
                onConfirm.invoke(textState.value)
            }
            else -> {
                // Text made only of whitespace counts as blank and is dropped without calling
                // onConfirm.
                if (!textState.value.isBlank()) {
                    onConfirm.invoke(textState.value)
                }
            }
        }
    }
}
