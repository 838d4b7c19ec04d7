/*
 * Supplies fixed labels for font import, close, ok and cancel, plus a colour hex hint. Each is one
 * composable lambda stored on the object.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

object ElementPageLabels {
    @JvmField
    val importFont: @Composable RowScope.() -> Unit = {
            Text(
                text = "import .ttf / .otf",
                style = Type.row,
            )
    }

    @JvmField
    val close: @Composable RowScope.() -> Unit = {
            Text(
                text = "close",
                style = Type.row,
            )
    }

    @JvmField
    val ok: @Composable RowScope.() -> Unit = {
            Text(
                text = "ok",
                style = Type.row,
            )
    }

    @JvmField
    val cancel: @Composable RowScope.() -> Unit = {
            Text(
                text = "cancel",
                style = Type.row,
            )
    }

    /**
     * This uses Type.small rather than Type.row and has no RowScope receiver, so it suits slots
     * typed as a bare composable lambda.
     */
    @JvmField
    val hexHint: @Composable () -> Unit = {
            Text(
                text = "#RRGGBB or #AARRGGBB",
                style = Type.small,
            )
    }
}
