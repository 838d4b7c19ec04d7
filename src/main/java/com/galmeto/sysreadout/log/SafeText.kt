/*
 * Turns arbitrary text into one display line of at most max chars. It drops unassigned,
 * lone-surrogate and format code points, keeps at most two stacked combining marks per base
 * character, and turns line breaks and controls into spaces. It then collapses runs of spaces,
 * trims the result and, if it is still too long, cuts it and adds an ellipsis.
 */
package com.galmeto.sysreadout.log

import kotlin.text.Regex

object SafeText {

    @JvmField
    val SPACES = Regex(" {2,}")

    @JvmStatic
    fun line(text: String, max: Int): String {
        val out = StringBuilder(minOf(text.length, max + 2))
        // Number of combining marks seen since the last base character
        var marks = 0
        var i = 0
        while (i < text.length) {
            // Walking by code point moves i past both halves of a supplementary character, so a
            // valid pair is kept whole.
            val cp = Character.codePointAt(text, i)
            i += Character.charCount(cp)
            when (Character.getType(cp)) {
                // Dropped characters leave marks unchanged, so marks after an invisible format
                // character still count toward the previous base.
                Character.UNASSIGNED.toInt(),
                Character.SURROGATE.toInt(),
                Character.FORMAT.toInt() -> Unit
                Character.NON_SPACING_MARK.toInt(),
                Character.ENCLOSING_MARK.toInt() -> {
                    // Keep at most two stacked marks per base character
                    if (marks < 2) out.appendCodePoint(cp)
                    marks++
                }
                Character.LINE_SEPARATOR.toInt(),
                Character.PARAGRAPH_SEPARATOR.toInt(),
                Character.CONTROL.toInt() -> {
                    out.append(' ')
                    marks = 0
                }
                else -> {
                    out.appendCodePoint(cp)
                    marks = 0
                }
            }
        }
        val normalized = SPACES.replace(out.toString(), " ").trim()
        if (normalized.length <= max) return normalized
        if (max <= 0) return ""
        // Reserves one slot for the ellipsis: with max 5, "abcdefgh" becomes "abcd…". If the cut
        // would land inside a surrogate pair, one more char is dropped.
        var end = max - 1
        if (end > 0 && Character.isHighSurrogate(normalized[end - 1])) end--
        return normalized.substring(0, end).trimEnd() + "…"
    }
}
