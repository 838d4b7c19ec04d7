/*
 * Three shared monospace text styles for the settings screens: entry at 20 sp and row at 16 sp in
 * Palette.fg, and small at 12 sp in Palette.dim. Each is built once as a field of the object.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/** Monospace text styles used across the UI. */
object Type {
    @JvmField
    val entry = TextStyle(color = Color(Palette.fg.toULong()), fontSize = 20.sp, fontFamily = FontFamily.Monospace)

    @JvmField
    val row = TextStyle(color = Color(Palette.fg.toULong()), fontSize = 16.sp, fontFamily = FontFamily.Monospace)

    @JvmField
    val small = TextStyle(color = Color(Palette.dim.toULong()), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
}
