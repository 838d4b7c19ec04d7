/*
 * Shows the label for a switch-on row and reads working on each recomposition, so the text changes
 * to the busy label while the flag is true.
 */
package com.galmeto.sysreadout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galmeto.sysreadout.ui.Type

@Composable
internal fun RowScope.SwitchLabel(working: MutableState<Boolean>, ) = Text(
    text = if (working.value) "working…" else "switch on",
    style = Type.row,
)
