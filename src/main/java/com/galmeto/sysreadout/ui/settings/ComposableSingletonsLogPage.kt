package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

/**
 * Shared label lambdas; each is stateless, so the same instance is reused on every call.
 */
object `ComposableSingletons$LogPageKt` {
    // Renders nothing.
    @JvmField
    val lambda_1: @Composable () -> Unit = {}

    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = {
            Text(
                text = "save",
                style = Type.row,
            )
    }

    @JvmField
    val lambda_3: @Composable RowScope.() -> Unit = {
            Text(
                text = "default",
                style = Type.row,
            )
    }

    /**
     * Plain composable slot with no RowScope receiver.
     */
    @JvmField
    val lambda_4: @Composable () -> Unit = {
            Text(
                text = "banner",
                style = Type.row,
            )
    }
}
