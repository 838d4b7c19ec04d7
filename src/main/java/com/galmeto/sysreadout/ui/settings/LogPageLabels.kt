/*
 * Provides fixed labels as stored composable lambdas, including an empty one that can fill a
 * composable slot while showing nothing.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

object LogPageLabels {
    // Renders nothing.
    @JvmField
    val empty: @Composable () -> Unit = {}

    @JvmField
    val save: @Composable RowScope.() -> Unit = {
            Text(
                text = "save",
                style = Type.row,
            )
    }

    @JvmField
    val default: @Composable RowScope.() -> Unit = {
            Text(
                text = "default",
                style = Type.row,
            )
    }

    /**
     * Unlike save and default, this lambda takes no RowScope receiver, so it fits slots typed as a
     * bare composable lambda.
     */
    @JvmField
    val banner: @Composable () -> Unit = {
            Text(
                text = "banner",
                style = Type.row,
            )
    }
}
