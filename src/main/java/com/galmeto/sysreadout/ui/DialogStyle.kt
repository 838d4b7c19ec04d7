/*
 * Gives every dialog one fixed colour set taken from Palette, plus the bundled monospace family.
 * The Material3 button and text-field colour helpers read from that set. Each Palette value goes
 * through toULong into Compose's packed Color constructor.
 */
package com.galmeto.sysreadout.ui

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.galmeto.sysreadout.R

/** The dialogs' colours, from [Palette]: they keep the terminal look whatever the theme. */
class DialogColors(val bg: Color, val text: Color, val text2: Color, val accent: Color)

/**
 * A top-level val, built once when first read, so switching the theme later never changes it.
 */
val llColors = DialogColors(
    bg = Color(Palette.bg.toULong()),
    text = Color(Palette.fg.toULong()),
    text2 = Color(Palette.dim.toULong()),
    accent = Color(Palette.log.toULong()),
)

/** The bundled monospace font. */
val Mono = FontFamily(Font(R.font.dejavu_sans_mono), Font(R.font.dejavu_sans_mono_bold, FontWeight.Bold))

/**
 * Only the content colour is set to the accent; every other button colour keeps the Material
 * default.
 */
@Composable
fun btnColors(): ButtonColors = ButtonDefaults.textButtonColors(contentColor = llColors.accent)

/**
 * Focus shows only in the border, which is accent when focused and text2 when not. Text and
 * placeholder colours stay the same in both states.
 */
@Composable
fun tfColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = llColors.text,
    unfocusedTextColor = llColors.text,
    cursorColor = llColors.accent,
    focusedBorderColor = llColors.accent,
    unfocusedBorderColor = llColors.text2,
    focusedPlaceholderColor = llColors.text2,
    unfocusedPlaceholderColor = llColors.text2,
)
