/*
 * Chooses light or dark system bar styling from the theme background's brightness, then turns on
 * edge-to-edge drawing with transparent status and navigation bars using that one style.
 */
package com.galmeto.sysreadout

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.luminance
import com.galmeto.sysreadout.ui.Styled

internal fun applyEdgeToEdge(styled: Styled, activity: ComponentActivity) {
    // A white background has luminance 1.0 and gets the light style; black has 0 and gets the dark
    // style.
    val style = if (styled.background.luminance() > 0.5f) {
        SystemBarStyle.light(
            android.graphics.Color.TRANSPARENT,
            android.graphics.Color.TRANSPARENT,
        )
    } else {
        SystemBarStyle.dark(
            android.graphics.Color.TRANSPARENT,
        )
    }
    activity.enableEdgeToEdge(
        statusBarStyle = style,
        navigationBarStyle = style,
    )
}
