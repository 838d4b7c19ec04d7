/*
 * Holds fixed lowercase labels as composable lambdas created once with the object. The save and
 * cancel labels take a RowScope receiver for row content slots.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

object AppearancePageLabels {
    @JvmField
    val save: @Composable RowScope.() -> Unit = {
            Text(
                text = "save",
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
     * This one has no RowScope receiver, so it fits slots typed as a bare composable lambda rather
     * than row content.
     */
    @JvmField
    val presetName: @Composable () -> Unit = {
            Text(
                text = "preset name",
                style = Type.row,
            )
    }
}
