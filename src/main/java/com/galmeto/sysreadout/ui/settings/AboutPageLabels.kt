/*
 * Holds a close label as one stored composable lambda with a RowScope receiver, so row content
 * slots can take it directly.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

object AboutPageLabels {
    @JvmField
    val close: @Composable RowScope.() -> Unit = {
        Text(
            text = "close",
            style = Type.row,
        )
    }
}
