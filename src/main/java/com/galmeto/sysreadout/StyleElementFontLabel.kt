package com.galmeto.sysreadout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galmeto.sysreadout.data.StyleElement
import com.galmeto.sysreadout.ui.Type

/** Label naming the font of a style element. */
@Composable
fun StyleElementFontLabel(element: StyleElement) {
    // The middle dot separates the fixed prefix from the element's title.
    Text("font · ${element.title}", style = Type.row)
}
