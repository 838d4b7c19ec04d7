package com.galmeto.sysreadout.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle

/**
 * Renders the autocomplete suggestion [ghost] in [color] after whatever the user typed, as if it
 * were part of the field's text.
 *
 * When the field's text has the same length as [typedShown], [typedShown] is drawn in its place.
 * An empty ghost leaves the text untouched with the identity mapping.
 */
class GhostCompletion(
    val ghost: String,
    val typedShown: String,
    val color: Color,
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        if (ghost.isEmpty()) return TransformedText(text, OffsetMapping.Identity)
        // typedShown is used only at the field's exact length, so every offset in the mapping
        // below stays valid.
        val base = typedShown.takeIf { it.length == text.text.length } ?: text.text
        val composed = buildAnnotatedString {
            append(base)
            withStyle(SpanStyle(color = color)) { append(ghost) }
        }
        // Offsets in the typed text map one to one; offsets inside the ghost map back to the end
        // of the typed text.
        val typedLength = text.text.length
        val mapping = object : OffsetMapping {
            // The ghost is only appended after the typed text, so typed offsets need no shift.
            override fun originalToTransformed(offset: Int) = offset
            // Clamping keeps the cursor out of the ghost: with 3 typed chars and ghost "ula",
            // transformed offset 5 maps back to 3.
            override fun transformedToOriginal(offset: Int) = minOf(offset, typedLength)
        }
        return TransformedText(composed, mapping)
    }
}
