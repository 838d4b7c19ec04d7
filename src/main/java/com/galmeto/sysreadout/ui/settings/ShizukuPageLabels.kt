/*
 * Holds Shizuku setup labels as composable lambdas created once with the object. The done and
 * cancel labels take a RowScope receiver, while setUp has none.
 */
package com.galmeto.sysreadout.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.ui.Type

object ShizukuPageLabels {
    @JvmField
    val done: @Composable RowScope.() -> Unit = {
            Text(
                text = "done",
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
     * Without a RowScope receiver, this can be passed where a bare composable lambda is expected,
     * not into a row content slot.
     */
    @JvmField
    val setUp: @Composable () -> Unit = {
            Text(
                text = "set up with shizuku",
                style = Type.row,
            )
    }
}
