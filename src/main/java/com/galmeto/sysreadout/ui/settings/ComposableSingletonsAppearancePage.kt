package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

/**
 * Each label reads no state, so one stored instance serves every composition.
 */
object `ComposableSingletons$AppearancePageKt` {
    @JvmField
    val lambda_1: @Composable RowScope.() -> Unit = {
            Text(
                text = "save",
                style = Type.row,
            )
    }

    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = {
            Text(
                text = "cancel",
                style = Type.row,
            )
    }

    /**
     * Has no RowScope receiver, so it fits a plain composable slot.
     */
    @JvmField
    val lambda_3: @Composable () -> Unit = {
            Text(
                text = "preset name",
                style = Type.row,
            )
    }
}
