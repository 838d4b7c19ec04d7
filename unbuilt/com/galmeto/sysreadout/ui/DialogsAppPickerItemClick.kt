package com.galmeto.sysreadout.ui

import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.apps.AppEntry
import com.galmeto.sysreadout.ui.settings.ElementPageKt

// Kind 0 hands the picked app to the callback; any other kind stores the chosen font id in the state.
@Suppress("UNCHECKED_CAST")
public class DialogsAppPickerItemClick(private val onPick: Any?, private val kind: Int, private val app: Any?) : Function0<Unit> {
    public override operator fun invoke() {
        when (kind) {
            0 -> {
                (onPick as Function1<AppEntry, Any?>).invoke(app as AppEntry)
            }
            else -> {
                // For non-zero kinds onPick must be a FontOption and app a MutableState. Any other
                // object fails the cast with ClassCastException.
                val id = (onPick as FontOption).id
                ElementPageKt.SWATCHES
                (app as MutableState<Any?>).value = id
            }
        }
    }
}
